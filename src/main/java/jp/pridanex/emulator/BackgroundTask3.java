/*
 * Runs port-mapping work for a NetplayPortMapper: mode 0 calls runIfReady and any other mode
 * refreshes the mapping. A refresh runs only when gateA is active and the host is reachable;
 * otherwise the mapping is cleaned up. It confirms the current mapping is still this one's,
 * re-adds it and schedules the next refresh.
 */
package jp.pridanex.emulator;

import java.io.IOException;

public final class BackgroundTask3 implements Runnable {
    public final int mode;
    public final NetplayPortMapper owner;

    public BackgroundTask3(NetplayPortMapper owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> owner.runIfReady();
            default -> {
                var downlink = owner.gateA;
                if (downlink.getAsBoolean() && owner.host.isNetworkUsable()) {
                    try {
                        var mapping = owner.portMapping;
                        // Requests must finish within 8 seconds.
                        var deadline = System.nanoTime() + 8000000000L;
                        // Both requests share one deadline, so their combined time is bounded by
                        // the 8 seconds.
                        if (!mapping.isOwnMapping(
                                mapping.igd.getPortMapping(deadline, mapping.port))) {
                            throw new IOException("Mapping ownership lost");
                        }
                        mapping.addMapping(deadline);
                        owner.scheduleRefresh();
                    } catch (Exception exception) {
                        owner.cleanupPortMapping();
                    }
                } else {
                    owner.cleanupPortMapping();
                }
            }
        }
    }
}
