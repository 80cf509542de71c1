/*
 * Immutable pair of a name and whether it is enabled.
 */
package jp.pridanex.emulator;

public final class NamedFlag {
    public NamedFlag(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public final String name;
    public final boolean enabled;
}
