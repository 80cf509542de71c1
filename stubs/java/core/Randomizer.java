/* Stands in for a renamed Compose state factory: create(flag) is mutableStateOf(flag). */
package core;

public final class Randomizer {
    private Randomizer() {
    }

    public static runtime.MutableState create(boolean flag) {
        return runtime.ComposeUtils.mutableStateOf(Boolean.valueOf(flag));
    }
}
