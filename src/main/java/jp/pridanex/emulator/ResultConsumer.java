/*
 * Callback that takes one untyped value; each implementation casts it as needed.
 */
package jp.pridanex.emulator;

public interface ResultConsumer {
    void accept(Object value);
}
