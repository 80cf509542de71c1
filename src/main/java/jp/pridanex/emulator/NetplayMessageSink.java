/*
 * Receives a long value together with a peer id string.
 */
package jp.pridanex.emulator;

public interface NetplayMessageSink {

    void deliver(long value, String peerId);
}
