/*
 * What the tools page shows for a title: whether content storage is ready, and the title's
 * content entries. UiUpdateTask (kind 0) builds the page from it.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class TitleInfo {
    public final boolean storageReady;
    public final List entries;

    public TitleInfo(boolean storageReady, List entries) {
        this.storageReady = storageReady;
        this.entries = entries;
    }
}
