package jp.pridanex.emulator;

/**
 * Exposes a row as an array of values plus an int count.
 */
public interface RowValues {
    Object[] values();

    int count();
}
