/*
 * Plain mutable flags combined by shouldShow, where forced overrides both ready and busy.
 */
package jp.pridanex.emulator;

public final class StateFlags {
    public boolean ready;
    public boolean busy;
    public boolean forced;

    /** True when forced, or when neither ready nor busy. */
    public final boolean shouldShow() {
        return forced || !ready && !busy;
    }
}
