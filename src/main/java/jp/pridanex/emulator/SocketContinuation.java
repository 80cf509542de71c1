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
        return RemoteHost.handleLanClient(null, this);
    }

    public SocketContinuation(M1.d_2 completion) {
        super(completion);
    }
}
