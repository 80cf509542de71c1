/*
 * Sends a pair of integer readings to one connected controller session. The first argument is the
 * session's UUID as text; the other two are each passed through v2.c_2.n with bounds 0 and 65535
 * and written as 16-bit big-endian shorts into a 4-byte packet. If the UUID cannot be parsed or
 * names no entry in RemoteHost.activeSessions, the call returns without sending anything.
 */
package jp.pridanex.emulator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public final class BleWriteHandler extends W1.h_2 implements V1.f_2 {
    public BleWriteHandler(int arity, int flags, Class owner, Object receiver, String name, String signature) {
        super(arity, flags, owner, receiver, name, signature);
    }

    @Override
    public final Object e(Object p0, Object p1, Object p2) {
        String uuid = (String) p0;
        int acceleration = ((Number) p1).intValue();
        int reading = ((Number) p2).intValue();

        W1.j_2.e(uuid, "p0");
        RemoteHost host = (RemoteHost) this.e;
        host.getClass();

        Object parsed;
        // UUID.fromString throws on a malformed string. The catch wraps the failure instead of
        // propagating it, and the instanceof test below turns that case into a null UUID.
        try {
            parsed = UUID.fromString(uuid);
        } catch (Throwable error) {
            parsed = Y1.a_2.r(error);
        }

        UUID uuidInstance = (UUID) (parsed instanceof I1.j_2 ? null : parsed);
        if (uuidInstance != null) {
            RemoteConnection controller = (RemoteConnection) RemoteHost.activeSessions.get(uuidInstance);
            if (controller != null) {
                g2.w_2 outgoing = controller.outgoing;
                // The two shorts fill the 4 bytes exactly: the first value in bytes 0–1 and the
                // second in bytes 2–3, high byte first. For example, 65535 casts to short -1 but
                // still writes FF FF.
                ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN);
                int joyX = v2.c_2.n(acceleration, 0, 65535);
                ByteBuffer withX = buffer.putShort((short) joyX);

                int joyY = v2.c_2.n(reading, 0, 65535);

                byte[] array = withX.putShort((short) joyY).array();
                W1.j_2.d(array, "array(...)");
                outgoing.h(array);
                return I1.o_2.a;
            } else {
                return I1.o_2.a;
            }
        } else {
            return I1.o_2.a;
        }
    }
}
