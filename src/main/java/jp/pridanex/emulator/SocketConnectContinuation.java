/*
 * Keeps a socket and the last result between calls. l stores the incoming result, sets the top bit
 * of stateFlags and calls handleBluetoothClient again, passing this object.
 */
package jp.pridanex.emulator;

import android.bluetooth.BluetoothSocket;

// Continuation state for RemoteHost.handleBluetoothClient.
public final class SocketConnectContinuation extends O1.c_2 {
    public BluetoothSocket socket;
    public Object result;
    public int stateFlags;

    @Override
    public final Object l(Object result) {
        this.result = result;
        stateFlags |= 0x80000000;
        RemoteHost host = RemoteHost.instance;
        try {
            return RemoteHost.handleBluetoothClient(null, this);
        } catch (java.io.IOException e) {
            // l cannot declare IOException; resumeWith hands the failure to the completion.
            throw new java.io.UncheckedIOException(e);
        }
    }

    public SocketConnectContinuation(M1.d_2 completion) {
        super(completion);
    }
}
