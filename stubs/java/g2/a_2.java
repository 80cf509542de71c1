/* Stands in for the obfuscated kotlinx.coroutines.channels.BufferOverflow: what a full buffer does
 * on send; SUSPEND makes the sender wait. */
package g2;

import kotlinx.coroutines.channels.BufferOverflow;

public final class a_2 {
    public static final BufferOverflow SUSPEND = BufferOverflow.SUSPEND;

    private a_2() {
    }
}
