/*
 * Holds the socket, the last resumed result and a label for resuming RemoteHost.handleLanClient;
 * l() stores the result, flags the label and calls handleLanClient again with this object.
 */
package jp.pridanex.emulator;

import javax.net.ssl.SSLSocket;

public final class SocketContinuation extends O1.c_2 {
    public SSLSocket socket;
    public Object result;
    public int label;

    @Override
    public final Object l(Object result) {
        this.result = result;
        // Marks this call as a resumption
        this.label |= Integer.MIN_VALUE;
        RemoteHost host = RemoteHost.instance;
        try {
            return RemoteHost.handleLanClient(null, this);
        } catch (java.io.IOException e) {
            // l cannot declare IOException; resumeWith hands the failure to the completion.
            throw new java.io.UncheckedIOException(e);
        }
    }

    public SocketContinuation(M1.d_2 completion) {
        super(completion);
    }
}
