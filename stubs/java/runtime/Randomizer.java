/* Stands in for the named Updater.set used by SettingsContentLambda: writes a node property when
 * inserting or when it changed. */
package runtime;

public final class Randomizer {
    private Randomizer() {
    }

    public static void set(ProfileSession composer, node.NodeSetter setter, Object value) {
        RuntimeFunctions.set(composer, setter, value);
    }
}
