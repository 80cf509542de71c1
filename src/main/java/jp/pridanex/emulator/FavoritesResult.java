/*
 * Bundles an item list, a boolean flag and a label; all three fields are final and set only by the
 * constructor.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class FavoritesResult {
    public final List items;
    public final boolean flag;
    public final String label;
    public FavoritesResult(List items, boolean flag, String label) { this.items = items; this.flag = flag; this.label = label; }
}
