/* Stands in for Compose's mutableStateOf under a renamed class; runtime.ComposeUtils makes the state. */
package ConcatHelper;

public final class ComposeUtils {
    private ComposeUtils() {
    }

    public static MutableState createState(Object value) {
        return (MutableState) runtime.ComposeUtils.mutableStateOf(value);
    }
}
