/*
 * Outcome of decoding one pad-state datagram (RemoteWire.decodeDatagram): AcceptedState carries the
 * controller state, InvalidSizeState marks a datagram that is not 88 bytes long, and
 * Rejected.instance one that is not for this session, fails authentication or is a replay.
 */
package app.remote.tls;

public interface PairingResult {

    final class Rejected implements PairingResult {
        public static final Rejected instance = new Rejected();

        private Rejected() {
        }

        @Override
        public String toString() {
            return "Rejected";
        }
    }
}
