/*
 * Receives the result of a background request that a ResultDispatcher delivers.
 */
package jp.pridanex.emulator;

public interface ResultListener {
    void onResult(ResultPayload result);
}
