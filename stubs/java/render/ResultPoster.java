/* Stands in for a one-time resolver of image flags under a renamed package: resolve checks the
 * flags are present and gives them back. */
package render;

public final class ResultPoster {
    private ResultPoster() {
    }

    public static Object resolve(Object flags) {
        return java.util.Objects.requireNonNull(flags, "flags");
    }
}
