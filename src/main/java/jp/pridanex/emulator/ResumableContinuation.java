/*
 * Holds the saved state of a suspended handleClient call on RemoteHost. The L$ and I$ fields keep
 * its values between suspensions, label records where it stopped, and result keeps the value it
 * resumes with.
 */
package jp.pridanex.emulator;

import coroutines.ContinuationBase;
import app.remote.tls.ChannelHandle;
import app.remote.tls.RemoteHello;
import app.remote.tls.TrustedDevice;
import sync.SessionLock;

import java.io.Closeable;
import java.io.OutputStream;
import java.net.InetAddress;

public final class ResumableContinuation extends ContinuationBase {
    public Object L$0;
    public OutputStream L$1;
    public ChannelHandle L$2;
    public InetAddress L$3;
    public Closeable L$4;
    public RemoteHello L$5;
    public TrustedDevice L$6;
    public Object L$7;
    public SessionLock L$8;
    public int I$0;
    public Object result;
    public int label;
    public final RemoteHost this$0;

    public ResumableContinuation(RemoteHost e, ContinuationBase continuation) {
        super(continuation);
        this.this$0 = e;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit on label, then calls handleClient again with null for every other
        // argument and this object as the continuation.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.handleClient(null, null, null, null, null, null, this);
    }
}
