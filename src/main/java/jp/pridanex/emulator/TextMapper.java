/*
 * Maps a value to the text that identifies it: kind 0 a game to its display id (the key its
 * list position is saved under), kind 1 a native settings row to its key (column 0).
 */
package jp.pridanex.emulator;

import java.util.function.Function;

public final class TextMapper implements Function {
    public final int kind;

    public TextMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        return kind == 0 ? ((GameEntry) value).displayId() : ((String[]) value)[0];
    }
}
