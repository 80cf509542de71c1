/*
 * Manages one UPnP port forward through UpnpGateway. addMapping requests a 120-second lease and
 * reads the mapping back. It accepts the mapping only if it carries this instance's client, port
 * and random description and is enabled. It also checks the gateway's public IPv4 address and
 * records when the lease ends. close removes the mapping only while it is still this instance's
 * own. The time argument j is passed unchanged to every gateway call.
 */
package jp.pridanex.emulator;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class PortMapping implements AutoCloseable {
    public final String clientAddress;
    public final String description;
    public long expiryNanos;
    public String gatewayAddress;
    public final UpnpGateway igd;
    public final int port;

    public PortMapping(UpnpGateway upnpGateway, String str, int i) {
        this.igd = upnpGateway;
        // A fresh random description per instance is what lets isOwnMapping tell this mapping
        // apart from one made by another instance for the same port.
        this.description = "X360 " + UUID.randomUUID();
        this.clientAddress = str;
        this.port = i;
    }

    public final void addMapping(long j) throws IOException, ParserConfigurationException, SAXException {
        int i = this.port;
        Map<String, String> buildPortMappingParams = UpnpGateway.buildPortMappingParams(i);
        buildPortMappingParams.put("NewInternalPort", Integer.toString(i));
        buildPortMappingParams.put("NewInternalClient", this.clientAddress);
        buildPortMappingParams.put("NewEnabled", "1");
        buildPortMappingParams.put("NewPortMappingDescription", this.description);
        buildPortMappingParams.put("NewLeaseDuration", Integer.toString(120));
        UpnpGateway upnpGateway = this.igd;
        upnpGateway.invokeAction("AddPortMapping", buildPortMappingParams, j);
        HashMap<String, String> portMapping = upnpGateway.getPortMapping(j, i);
        if (isOwnMapping(portMapping) && "1".equals(portMapping.get("NewEnabled"))) {
            int parseInt = Integer.parseInt((String) portMapping.getOrDefault("NewLeaseDuration", "0"));
            // The granted lease must be 30 to 120 seconds. A reported 0, including a missing
            // NewLeaseDuration, or 3600 is refused.
            if (30 <= parseInt && parseInt < 121) {
                String externalAddress = (String) upnpGateway.invokeAction("GetExternalIPAddress", Collections.EMPTY_MAP, j).get("NewExternalIPAddress");
                String[] split = UpnpGateway.validateIpv4(externalAddress).split("\\.");
                int parseInt2 = Integer.parseInt(split[0]);
                int parseInt3 = Integer.parseInt(split[1]);
                // Reject private, loopback, link-local, shared and multicast addresses.
                if (!(parseInt2 > 0 && parseInt2 < 224) || parseInt2 == 10 || parseInt2 == 127 || (parseInt2 == 169 && parseInt3 == 254) || ((parseInt2 == 172 && 16 <= parseInt3 && parseInt3 < 32) || ((parseInt2 == 192 && parseInt3 == 168) || (parseInt2 == 100 && 64 <= parseInt3 && parseInt3 < 128)))) {
                    throw new IOException("Invalid/changed gateway external address");
                }
                String str = this.gatewayAddress;
                // Once an external address is recorded, a later call reporting a different one is
                // refused.
                if (str != null && !str.equals(externalAddress)) {
                    throw new IOException("Invalid/changed gateway external address");
                }
                this.gatewayAddress = externalAddress;
                // For a 120-second lease this stores now plus 120,000,000,000 ns.
                this.expiryNanos = parseInt * 1000000000L + System.nanoTime();
                return;
            }
            throw new IOException("Invalid IGD lease");
        }
        throw new IOException("Unconfirmed IGD mapping");
    }

    public final boolean isOwnMapping(HashMap<String, String> hashMap) {
        if (hashMap != null && this.clientAddress.equals(hashMap.get("NewInternalClient")) && Integer.toString(this.port).equals(hashMap.get("NewInternalPort")) && this.description.equals(hashMap.get("NewPortMappingDescription"))) {
            return true;
        }
        return false;
    }

    @Override
    public final void close() throws IOException, ParserConfigurationException, SAXException {
        // Cleanup builds its own time value, three seconds ahead of now, rather than taking one
        // from a caller.
        long nanoTime = System.nanoTime() + 3000000000L;
        UpnpGateway upnpGateway = this.igd;
        int i = this.port;
        HashMap<String, String> portMapping = upnpGateway.getPortMapping(nanoTime, i);
        // With no mapping left on the gateway there is nothing to remove, so close returns without
        // error.
        if (portMapping != null) {
            if (isOwnMapping(portMapping)) {
                upnpGateway.invokeAction("DeletePortMapping", UpnpGateway.buildPortMappingParams(i), nanoTime);
                if (upnpGateway.getPortMapping(nanoTime, i) != null) {
                    throw new IOException("IGD cleanup unconfirmed");
                }
                return;
            }
            throw new IOException("Foreign IGD mapping untouched");
        }
    }
}
