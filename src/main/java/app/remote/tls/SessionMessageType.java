/*
 * Kinds of the framed messages that host and companion exchange on the TLS (LAN) or RFCOMM
 * (Bluetooth) stream; code is the type byte of a frame (see RemoteWire). Challenge, SessionStart,
 * SlotChanged, Rumble, Pong and Close go from host to client; Hello, Input and Ping from client to
 * host.
 */
package app.remote.tls;

public enum SessionMessageType {
    Challenge(1),
    Hello(2),
    SessionStart(3),
    Input(4),
    SlotChanged(5),
    Rumble(6),
    Ping(7),
    Pong(8),
    Close(9);

    public final int code;

    SessionMessageType(int code) {
        this.code = code;
    }

    /** The type with this code, or null for an unknown code. */
    public static SessionMessageType of(int code) {
        for (SessionMessageType type : values()) {
            if (type.code == code) return type;
        }
        return null;
    }
}
