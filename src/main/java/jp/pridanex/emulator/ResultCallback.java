/*
 * Single-method callback that hands one LoadResult2 to its implementer.
 */
package jp.pridanex.emulator;

public interface ResultCallback {
    void onResult(LoadResult2 loadResult);
}
