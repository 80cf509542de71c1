/*
 * Finds the internet gateway of the active network through SSDP and builds a UpnpGateway from the
 * first device description that works. The constructor fixes the network, a site-local IPv4
 * address and the default gateway once. discover then sends M-SEARCH requests, collects LOCATION
 * headers only from that gateway, and fetches each descriptor through httpClient. isNetworkUsable
 * is rechecked between fetches, and close sets the volatile closed flag before queuing work on the
 * single-thread executor.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.Network;
import android.net.RouteInfo;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/** Finds the UPnP internet gateway device of the active local network. */
public final class UpnpGatewayFinder implements Closeable {
    private static final int NOTIFY_FLOOD_PACKETS = 64;
    /**
     * The receive loop stops once this many distinct descriptor URIs have been collected.
     */
    private static final int MAX_DISCOVERED_DESCRIPTORS = 8;

    public final ConnectivityManager connectivity;
    public final Network network;
    public final Inet4Address localAddress;
    public final Inet4Address gatewayAddress;
    public final DriverStore httpClient;
    public final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    public final HashSet<NetplayPortMapper> probedLocations = new HashSet<>();
    public volatile boolean closed;
    public volatile int searchState;
    public String lastError = "no_gateway";
    public UpnpGateway gateway;
    public boolean searching;

    /**
     * Takes the first site-local IPv4 link address and the first default route whose gateway is
     * site-local IPv4. Either can end up null.
     */
    public UpnpGatewayFinder(final Context context) {
        connectivity = context.getSystemService(ConnectivityManager.class);
        final var activeNetwork = connectivity.getActiveNetwork();
        final var networkCapabilities = activeNetwork == null
                ? null
                : connectivity.getNetworkCapabilities(activeNetwork);
        final var linkProperties = activeNetwork == null
                ? null
                : connectivity.getLinkProperties(activeNetwork);
        Inet4Address address = null;
        Inet4Address defaultGateway = null;
        // Transport 4 is a VPN; such networks are skipped
        if (linkProperties != null && networkCapabilities != null && !networkCapabilities.hasTransport(4)) {
            for (final LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                if (linkAddress.getAddress() instanceof Inet4Address && linkAddress.getAddress().isSiteLocalAddress()) {
                    address = (Inet4Address) linkAddress.getAddress();
                    break;
                }
            }
            for (final RouteInfo route : linkProperties.getRoutes()) {
                if (route.isDefaultRoute() && route.getGateway() instanceof Inet4Address && route.getGateway().isSiteLocalAddress()) {
                    defaultGateway = (Inet4Address) route.getGateway();
                    break;
                }
            }
        }
        this.network = activeNetwork;
        this.localAddress = address;
        this.gatewayAddress = defaultGateway;
        DriverStore client = null;
        // If either address is missing, or DriverStore throws IOException, httpClient stays null.
        // isNetworkUsable then returns false for the whole life of this finder.
        if (this.localAddress != null && this.gatewayAddress != null) {
            try {
                client = new DriverStore(this.gatewayAddress.getHostAddress(), this.network.getSocketFactory());
            } catch (final IOException ignored) {
            }
        }
        this.httpClient = client;
        // Cancelled tasks leave the queue at once, and delayed tasks are dropped instead of run
        // after shutdown.
        executor.setRemoveOnCancelPolicy(true);
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }

    /**
     * Expects localAddress, gatewayAddress and httpClient to be non-null. Once searching is set,
     * it returns whatever gateway currently holds without sending anything.
     */
    public static UpnpGateway discover(final UpnpGatewayFinder finder, final long deadlineNanos) throws IOException {
        final var localAddress = finder.localAddress;
        if (finder.searching) return finder.gateway;
        finder.searching = true;
        final var gatewayAddress = finder.gatewayAddress;
        final var descriptors = new LinkedHashSet<URI>();
        try (final var socket = new MulticastSocket(null)) {
            // The socket is bound to this Network and to the local address so that replies arrive
            // on that interface. The 150 ms timeout lets the loop recheck its limits.
            finder.network.bindSocket(socket);
            socket.bind(new InetSocketAddress(localAddress, 0));
            socket.setSoTimeout(150);
            socket.setNetworkInterface(NetworkInterface.getByInetAddress(localAddress));
            socket.setTimeToLive(2);
            final var msearchTargets = new int[]{1, 2};
            final var searchTargets = msearchTargets;
            // Sends four datagrams: device versions 1 and 2, each to the SSDP multicast group and
            // directly to the gateway on port 1900.
            for (final var searchTarget : searchTargets) {
                final var targets = new String[]{"239.255.255.250", gatewayAddress.getHostAddress()};
                final var multicastTargets = targets;
                for (final var host : multicastTargets) {
                    final var request = "M-SEARCH * HTTP/1.1\r\nHOST: " + host + ":1900\r\n"
                            + "MAN: \"ssdp:discover\"\r\nMX: 1\r\nST: urn:schemas-upnp-org:device:"
                            + "InternetGatewayDevice:" + searchTarget + "\r\n\r\n";
                    final var packet = request.getBytes(StandardCharsets.US_ASCII);
                    socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(host), 1900));
                }
            }
            // Listening lasts at most two seconds, even when the caller's deadline is later. A
            // deadline 5 s away still ends the window after 2 s.
            var deadline = Math.min(deadlineNanos, System.nanoTime() + 2_000_000_000L);
            var packetsRead = 0;
            while (packetsRead < NOTIFY_FLOOD_PACKETS
                    && System.nanoTime() < deadline
                    && descriptors.size() < MAX_DISCOVERED_DESCRIPTORS) {
                final var packet = new DatagramPacket(new byte[8192], 8192);
                try {
                    socket.receive(packet);
                } catch (final SocketTimeoutException ignored) {
                    // A timeout does not count toward packetsRead. The loop condition is simply
                    // tested again.
                    continue;
                }
                packetsRead++;
                // Replies from hosts other than the gateway count toward the 64-packet limit but
                // are ignored.
                if (!packet.getAddress().equals(gatewayAddress)) continue;
                final var response = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
                if (!response.startsWith("HTTP/1.1 200")) continue;
                final var headerString = response.split("\r\n");
                for (final var header : headerString) {
                    // The header name is matched without regard to case, and substring(9) drops
                    // the nine characters of "location:".
                    if (header.toLowerCase(Locale.ROOT).startsWith("location:")) {
                        try {
                            final var descriptor = new URI(header.substring(9).trim());
                            // URLs that fail validation throw and are dropped silently. The
                            // LinkedHashSet removes repeats while keeping arrival order.
                            UpnpGateway.validateGatewayUrl(descriptor, gatewayAddress.getHostAddress());
                            descriptors.add(descriptor);
                        } catch (final Exception ignored) {
                        }
                    }
                }
            }
        }
        // Descriptors are tried in arrival order. The first one that fetches and parses is cached
        // in finder.gateway and returned.
        for (final var descriptor : descriptors) {
            // Abandons the search if the finder was closed or the network changed after the
            // multicast phase.
            if (!finder.isNetworkUsable()) return null;
            try {
                final var config = finder.httpClient.sendSoapRequest(descriptor, null, null, deadlineNanos);
                final var service = UpnpGateway.parseService(config, descriptor, gatewayAddress.getHostAddress());
                return finder.gateway = new UpnpGateway(gatewayAddress.getHostAddress(), service, new SessionCallbacks(finder));
            } catch (final Exception e) {
                // Only the exception class of the latest failure is kept, for example
                // descriptor_SocketTimeoutException.
                finder.lastError = "descriptor_" + e.getClass().getSimpleName();
            }
            if (System.nanoTime() >= deadlineNanos) return null;
        }
        return null;
    }

    /**
     * True only while the finder is open with a client, the network is still the active one, and
     * its link still carries localAddress plus a route through gatewayAddress.
     */
    public final boolean isNetworkUsable() {
        if (closed || httpClient == null) return false;
        if (!network.equals(connectivity.getActiveNetwork())) return false;
        final var link = connectivity.getLinkProperties(network);
        return link != null
                && link.getLinkAddresses().stream().anyMatch((address) -> address.getAddress().equals(localAddress))
                && link.getRoutes().stream().anyMatch((route) -> route.getGateway() != null && route.getGateway().equals(gatewayAddress));
    }

    @Override
    public final void close() {
        // Repeated calls do nothing. closed is set before the task is queued, so a discover
        // running on another thread fails its next isNetworkUsable check.
        if (closed) return;
        closed = true;
        final var executor = this.executor;
        executor.execute(new DeferredAction(8, new ClearTask(this, 1), executor));
    }
}
