/*
 * A step run on the quick-favorites storage before the favorites are read again (for example
 * writing a new order), on the loading thread.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public interface LoadCallback {
    void apply(SettingsStorage storage) throws IOException;
}
