/*
 * A single Runnable that performs one of three jobs chosen by kind, reading target, index and
 * payload differently for each. Kind 1 passes the result of nativePageAction for the stored handle
 * and index to the hint overlay's activity. Kind 0 continues an emulator launch after a port
 * check. Any other kind runs a UPnP port mapping for a NetplayPortMapper, stepping its state
 * through discovery, mapping and candidate until it is mapped or abandoned.
 */
package jp.pridanex.emulator;

public final class TaskRunner2 implements Runnable {
    public final int index;
    public final java.lang.Object target;
    public final long payload;
    public final int kind;

    /**
     * Shortcut constructor for kind 1, where payload is the handle passed to nativePageAction.
     */
    public TaskRunner2(
            final StatusCheck host,
            final long payload,
            final int index
    ) {
        this.kind = 1;
        this.target = host;
        this.payload = payload;
        this.index = index;
    }

    public TaskRunner2(
            final java.lang.Object target,
            final int index,
            final long payload,
            final int kind
    ) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                final jp.pridanex.emulator.NetplayPortMapper host = (jp.pridanex.emulator.NetplayPortMapper) this.target;
                final int port = this.index;
                final long deadline = this.payload;

                // The mapper is added to probedLocations before any check, so it is recorded even
                // when the attempt stops early.
                host.host.probedLocations.add(host);
                try {
                    host.state = "not_required";
                    // Stops with state left at not_required if either gate or the host is
                    // inactive, or if the deadline, a System.nanoTime value, has passed.
                    if (!host.gateA.getAsBoolean() || !host.gateB.getAsBoolean() || !host.host.isNetworkUsable() || System.nanoTime() >= deadline) {
                        return;
                    }
                    host.state = "discovery";
                    final jp.pridanex.emulator.UpnpGateway upnpGateway = jp.pridanex.emulator.UpnpGatewayFinder.discover(host.host, deadline);

                    if (upnpGateway == null) {
                        host.state = host.host.lastError;
                        return;
                    } else if (!host.gateB.getAsBoolean() || !host.gateA.getAsBoolean() || !host.host.isNetworkUsable()) {
                        return;
                    }
                    host.state = "mapping";
                    host.portMapping = upnpGateway.addPortMapping(
                            host.host.localAddress.getHostAddress(),
                            port,
                            new jp.pridanex.emulator.EnabledCheck(11, host),
                            deadline
                    );
                    // If anything went inactive during mapping, the new mapping is cleaned up
                    // instead of being published.
                    if (!host.gateA.getAsBoolean() || !host.gateB.getAsBoolean() || !host.host.isNetworkUsable()) {

                        host.cleanupPortMapping();
                        return;
                    }
                    host.state = "candidate";
                    host.stats.writeCandidate(
                            host.portMapping.port,
                            host.portMapping.gatewayAddress
                    );
                    host.mappingActive = true;
                    host.state = "mapped";
                    host.scheduleRefresh();
                } catch (final Exception e) {
                    // The failing stage name is kept and a suffix is added. For example, an
                    // IgdException with code 5 during mapping gives mapping_igd5, while a
                    // SocketTimeoutException gives mapping_SocketTimeoutException.
                    host.state += "_" + (e instanceof jp.pridanex.emulator.IgdException ?
                            "igd" + ((jp.pridanex.emulator.IgdException) e).code :
                            e.getClass().getSimpleName());
                    // An exception that carries suppressed exceptions also increments the host's
                    // searchState.
                    if (e.getSuppressed().length != 0) {
                        ++host.host.searchState;
                    }
                    host.cleanupPortMapping();
                } finally {
                    // This runs on every path, including the early returns inside try, so
                    // runIfReady always sees the attempt as finished.
                    host.pending = true;
                    host.runIfReady();
                }

                break;
            }
            case 1: {
                final jp.pridanex.emulator.WindowedAppActivity activity = ((jp.pridanex.emulator.StatusCheck) this.target).activity;

                final long handle = this.payload;
                final int index = this.index;

                activity.onPageAction(index, jp.pridanex.emulator.WindowedAppActivity.nativePageAction(handle, index));

                break;
            }
            case 0: {
                final jp.pridanex.emulator.EmulatorActivity host2 = (jp.pridanex.emulator.EmulatorActivity) this.target;
                final int port2 = this.index;
                final long deadline2 = this.payload;

                // Nothing is shown once the activity is stopped, finishing or destroyed.
                if (host2.stopped || host2.isFinishing() || host2.isDestroyed()) {
                    return;
                }

                // A nonzero index is reported as the unavailable port and ends the launch with a
                // fatal error. Zero continues by queuing EmulatorTask2 with the same deadline.
                if (port2 != 0) {
                    host2.launchPending = false;
                    host2.showFatalError(host2.getString(R.string.error_emulator_port_unavailable, port2));
                } else {
                    host2.statusView.setText(R.string.status_emulator_binding);
                    host2.executor.execute(new jp.pridanex.emulator.EmulatorTask2(host2, deadline2, 1));
                }

                break;
            }
        }
    }
}
