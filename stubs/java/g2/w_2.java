/* Stands in for the obfuscated kotlinx.coroutines.channels.BufferedChannel, as a send side: h(e) is
 * trySend (offer). Hands on to a kotlinx.coroutines Channel (a), which receivers read. */
package g2;

import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.channels.BufferOverflow;

public final class w_2 {
    public final Channel<Object> a;

    public w_2(int capacity) {
        this.a = ChannelKt.Channel(capacity, BufferOverflow.SUSPEND, null);
    }

    /** trySend(element): queues it without waiting; false when the buffer is full or the channel
     * closed normally. */
    public boolean h(Object element) {
        return a.offer(element);
    }
}
