/*
 * Cleans up the finder's port mappings. Kind 0 cleans up and drops only the mappings whose gateA
 * state is no longer active, while any other kind cleans up every mapping and empties
 * probedLocations.
 */
package jp.pridanex.emulator;

import java.util.Iterator;

public final class ClearTask implements Runnable {
    public final int kind;
    public final UpnpGatewayFinder owner;

    public ClearTask(UpnpGatewayFinder owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                UpnpGatewayFinder finder = owner;
                Iterator<NetplayPortMapper> i = finder.probedLocations.iterator();
                while (i.hasNext()) {
                    NetplayPortMapper mapping = i.next();
                    if (!mapping.gateA.getAsBoolean()) {
                        mapping.cleanupPortMapping();
                        // Removing through the iterator keeps the iteration valid while the
                        // collection shrinks.
                        i.remove();
                    }
                }
                break;
            default:
                UpnpGatewayFinder finder2 = owner;
                for (NetplayPortMapper mapping2 : finder2.probedLocations)
                    mapping2.cleanupPortMapping();
                // Clearing after the loop means every mapping is cleaned up before it leaves the
                // collection.
                finder2.probedLocations.clear();
                break;
        }
    }
}
