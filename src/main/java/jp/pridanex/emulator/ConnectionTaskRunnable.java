/*
 * Performs one step of netplay connection work on the NetplayClient kept in the owner's items
 * field, then calls the callback. Mode 0 always calls the callback, even after a failure. The
 * other mode calls it only when it tears down the peer session, so nothing happens while the lobby
 * client is ready.
 */
package jp.pridanex.emulator;

/// Runs one step of the netplay connection and then the callback.
public final class ConnectionTaskRunnable implements Runnable {
    public final int mode;
    public final GameLibrary owner;
    public final NetplayTask callback;

    /// Binds a connection step to its owner and completion callback.
    public ConnectionTaskRunnable(GameLibrary owner, NetplayTask callback, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.callback = callback;
    }

    /// Runs the step selected by the mode.
    ///
    /// Mode 0 syncs the voice peers and records a lost connection on failure;
    /// the other mode drops the peer session when the lobby client is not ready.
    @Override
    public void run() {
        switch (this.mode) {
            case 0 -> {
                GameLibrary owner = this.owner;
                NetplayTask callback = this.callback;
                // Any exception, runtime ones included, becomes the pending connection_lost event
                // instead of propagating, so the callback below still runs.
                try {
                    ((NetplayClient)owner.items).syncVoicePeers();
                } catch (Exception e) {
                    ((NetplayClient)owner.items).pendingEvent = "connection_lost";
                }

                callback.run();
                return;
            }
            default -> {
                GameLibrary owner = this.owner;
                NetplayTask callback = this.callback;
                HubClient hub = ((NetplayClient)owner.items).lobbyClient;
                if (hub == null || !hub.ready) {
                    // close is skipped for a null session, but the session reference and last
                    // connection state are reset either way.
                    if (((NetplayClient)owner.items).peerSession != null) ((NetplayClient)owner.items).peerSession.close();
                    ((NetplayClient)owner.items).peerSession = null;
                    ((NetplayClient)owner.items).lastConnectionState = "";
                    callback.run();
                }
                return;
            }
        }
    }
}
