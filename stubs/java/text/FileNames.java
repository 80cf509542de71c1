/* Stands in for an outlined Kotlin string concatenation (renamed): a name with a suffix added. */
package text;

public final class FileNames {
    private FileNames() {
    }

    public static String appendSuffix(String name, String suffix) {
        return name + suffix;
    }
}
