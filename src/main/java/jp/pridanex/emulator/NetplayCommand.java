/*
 * Runs a netplay service command carrying one string argument, chosen by kind. Kind 0 claims a
 * username and then requests a snapshot. Every other kind leaves the room for a given launch
 * nonce.
 */
package jp.pridanex.emulator;

public final class NetplayCommand implements Runnable {
    public final int kind;
    public final NetplayService service;
    public final String argument;

    public NetplayCommand(NetplayService service, String argument, int kind) {
        this.kind = kind;
        this.service = service;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                NetplayService service = this.service;
                String username = this.argument;
                try {
                    // The snapshot is requested only after the username claim succeeds; a failure
                    // in either call goes to the service's error handler.
                    service.netplayState.claimUsername(username);
                    service.netplayState.sendAction("snapshot", null);
                    service.errorCode = "";
                } catch (Exception e) {
                    service.handleError(e);
                } finally {
                    // Because this sits in finally, readySent is reset and state is published on
                    // both success and failure.
                    service.readySent = false;
                    service.publishState();
                }
                break;
            }
            default: {
                NetplayService service = this.service;
                String nonce = this.argument;
                // Only a nonce equal to the current one leads to leaving, so a request for an
                // earlier launch does nothing.
                if (service.launchNonce != null && service.launchNonce.equals(nonce)) {
                    try {
                        service.netplayState.sendAction("leave", null);
                        // The nonce is cleared only after leave has been sent. On failure it stays
                        // set, so the 30-second timeout in the netplay poll can still leave.
                        service.launchNonce = null;
                        service.errorCode = "";
                        service.publishState();
                    } catch (Exception e) {
                        service.handleError(e);
                    }
                }
                break;
            }
        }
    }
}
