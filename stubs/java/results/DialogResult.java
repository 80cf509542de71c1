/*
 * Stands in for a renamed kotlin.Unit: the one value that callbacks with nothing to report
 * return. The code reads it as INSTANCE, VALUE and instance.
 */
package results;

public final class DialogResult {
    public static final DialogResult INSTANCE = new DialogResult();
    public static final DialogResult VALUE = INSTANCE;
    public static final DialogResult instance = INSTANCE;

    private DialogResult() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
