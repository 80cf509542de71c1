/*
 * Mutable record for one parsed entry; title and subtitle start empty rather than null, and
 * priority starts at -1.
 */
package jp.pridanex.emulator;

public final class ParseState {
    public int position;
    public String label;
    public String title = "";
    public String subtitle = "";
    public boolean selected;
    public int priority = -1;
    public boolean enabled;
    public boolean visible;
}
