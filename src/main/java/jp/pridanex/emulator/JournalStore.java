/*
 * Storage contract for journal entries, a header and records. The default methods accept nothing:
 * readLine always throws, and restoreJournal succeeds only for an empty map and throws for any
 * other.
 */
package jp.pridanex.emulator;

import java.io.IOException;
import java.util.Map;

public interface JournalStore {
    void deleteEntry(String str) throws IOException;
    void flush() throws IOException;
    String readEntry(String str) throws UiIoException;
    String readHeader() throws IOException;

    default String readLine(String str) throws IOException {
        throw new IOException("Unsupported journal file");
    }

    default void restoreJournal(Map map) throws IOException {
        if (!map.isEmpty()) {
            throw new IOException("Unsupported journal files");
        }
    }

    void writeEntries(Map map) throws UiIoException;
    void writeRecord(SettingsSnapshot settingsSnapshot) throws IOException;
}
