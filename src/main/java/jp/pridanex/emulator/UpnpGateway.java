/*
 * Talks to a UPnP Internet Gateway Device to manage UDP port mappings. parseService reads a device
 * description and picks the first WANIPConnection or WANPPPConnection service that has a control
 * URL. The main constructor checks that service against the gateway address, and invokeAction
 * posts a SOAP request through the session's HTTP client and flattens the response element into a
 * map. Every URL must be plain http on the gateway host, and every XML body is size-checked and
 * refused if it contains DOCTYPE, ENTITY or NUL. getPortMapping and addPortMapping build on
 * invokeAction.
 */
package jp.pridanex.emulator;

import android.os.CancellationSignal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class UpnpGateway {

    /**
     * Holds a DriverStore (control URI, service type) from the first constructor, or the
     * AtomicBoolean from the second; invokeAction's casts need the first.
     */
    public final Object service;
    /**
     * A SessionCallbacks whose target supplies the HTTP client, or a CancellationSignal when built
     * from an AtomicBoolean.
     */
    public final Object controller;
    /**
     * Set before the request is sent, so other threads see the action name even when the call
     * fails.
     */
    public volatile Object lastAction;

    /**
     * Throws IOException for a malformed gateway address, a control URL off that address, or a
     * service type outside the three supported ones.
     */
    public UpnpGateway(String gatewayIp, DriverStore serviceInfo, SessionCallbacks callbacks) throws IOException {
        lastAction = "";
        validateIpv4(gatewayIp);
        service = serviceInfo;
        controller = callbacks;
        validateGatewayUrl((URI) serviceInfo.first, gatewayIp);
        String serviceType = (String) serviceInfo.second;
        if (!"urn:schemas-upnp-org:service:WANIPConnection:1".equals(serviceType) && !"urn:schemas-upnp-org:service:WANIPConnection:2".equals(serviceType) && !"urn:schemas-upnp-org:service:WANPPPConnection:1".equals(serviceType)) {
            throw new IOException("Unsupported IGD service");
        }
    }

    public UpnpGateway(AtomicBoolean cancelled) {
        controller = new CancellationSignal();
        service = cancelled;
    }

    public static DriverStore parseService(byte[] xmlBytes, URI baseUri, String host) throws IOException, URISyntaxException, ParserConfigurationException, SAXException {
        validateGatewayUrl(baseUri, host);
        Element root = parseXml(xmlBytes).getDocumentElement();
        String uRLBase = getChildText(root, "URLBase");
        // A non-empty URLBase replaces the address the description came from and is checked again,
        // so it cannot point off the gateway host.
        if (!uRLBase.isEmpty()) {
            baseUri = new URI(uRLBase);
            validateGatewayUrl(baseUri, host);
        }
        NodeList services = root.getElementsByTagNameNS("*", "service");
        int i = 0;
        while (i < services.getLength()) {
            Element element = (Element) services.item(i);
            String serviceType = getChildText(element, "serviceType");
            String controlUrl = getChildText(element, "controlURL");
            // Services of other types, or with an empty controlURL, are skipped; the first match
            // wins even when later ones also qualify.
            if (!("urn:schemas-upnp-org:service:WANIPConnection:1".equals(serviceType) || "urn:schemas-upnp-org:service:WANIPConnection:2".equals(serviceType) || "urn:schemas-upnp-org:service:WANPPPConnection:1".equals(serviceType)) || controlUrl.isEmpty()) {
                i++;
            } else {
                // A relative controlURL resolves against the base URI, and the result is checked
                // again before it is returned.
                URI uri = baseUri.resolve(controlUrl);
                validateGatewayUrl(uri, host);
                return new DriverStore(uri, serviceType);
            }
        }
        throw new IOException("No IGD connection service");
    }

    /**
     * Accepts four dot-separated groups of one to three digits, each at most 255, and rejoins them
     * with leading zeros dropped, so a group 001 becomes 1; null or any other form throws.
     */
    public static String validateIpv4(String s) throws IOException {
        if (s != null) {
            if (s.matches("[0-9]{1,3}(\\.[0-9]{1,3}){3}")) {
                StringJoiner stringJoiner = new StringJoiner(".");
                String[] parts = s.split("\\.");
                for (String value : parts) {
                    int octet = Integer.parseInt(value);
                    if (octet > 255) {
                        throw new IOException("Invalid IPv4");
                    }
                    stringJoiner.add(Integer.toString(octet));
                }
                return stringJoiner.toString();
            }
        }
        throw new IOException("Invalid IPv4");
    }

    /**
     * Ports outside 1 to 65535 throw. LinkedHashMap keeps NewRemoteHost, NewExternalPort and
     * NewProtocol in that order in the SOAP body.
     */
    public static LinkedHashMap buildPortMappingParams(int port) throws IOException {
        if (port >= 1) {
            if (port <= 65_535) {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("NewRemoteHost", "");
                map.put("NewExternalPort", Integer.toString(port));
                map.put("NewProtocol", "UDP");
                return map;
            }
        }
        throw new IOException("Invalid mapping port");
    }

    public static void validateGatewayUrl(URI uri, String host) throws IOException {
        boolean valid;
        // Port 0 is refused, while an absent port (-1) passes; userinfo and fragments are refused,
        // and the host must match exactly.
        if ("http".equals(uri.getScheme()) && host.equals(uri.getHost()) && uri.getUserInfo() == null && uri.getFragment() == null && uri.getPort() != 0) {
            valid = true;
        } else {
            valid = false;
        }
        if (!valid) {
            throw new IOException("Invalid gateway URL");
        }
    }

    public static String getChildText(Element parent, String localName) {
        // Searches all descendants in any namespace, not just direct children, and takes the first
        // match's trimmed text; an absent element gives an empty string.
        NodeList matches = parent.getElementsByTagNameNS("*", localName);
        if (matches.getLength() == 0) {
            return "";
        }
        return matches.item(0).getTextContent().trim();
    }

    public static Document parseXml(byte[] xmlBytes) throws IOException, ParserConfigurationException, SAXException {
        // Bodies over 262,144 bytes are refused before decoding.
        if (xmlBytes.length > 262_144) {
            throw new IOException("IGD response too large");
        }
        // The upper-cased copy exists only for the checks below, so lowercase declarations are
        // caught too; parsing uses the original bytes.
        String xml = new String(xmlBytes, StandardCharsets.UTF_8).toUpperCase(Locale.ROOT);

        if (xml.contains("<!DOCTYPE"))
            throw new IOException("Unsupported XML declaration");
        if (xml.contains("<!ENTITY"))
            throw new IOException("Unsupported XML declaration");
        if (xml.indexOf(0) >= 0) {
            throw new IOException("Unsupported XML declaration");
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xmlBytes));
    }

    public HashMap invokeAction(String actionName, Map params, long timeout) throws IOException, ParserConfigurationException, SAXException {
        lastAction = actionName;
        StringBuilder soapBuilder = new StringBuilder(
                "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:");
        soapBuilder.append(actionName);
        soapBuilder.append(" xmlns:u=\"");
        soapBuilder.append((String) ((DriverStore) service).second);
        soapBuilder.append("\">");

        // Parameters are written in the map's iteration order; values have &, < and > escaped, and
        // keys are written as given.
        Object[] arr = params.entrySet().toArray();
        for (int i = 0; i < arr.length; i++) {
            Map.Entry entry = (Map.Entry) arr[i];
            soapBuilder.append('<');
            soapBuilder.append((String) entry.getKey());
            soapBuilder.append('>');
            soapBuilder.append(((String) entry.getValue())
                    .replace("&", "&amp;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;"));
            soapBuilder.append("</");
            soapBuilder.append((String) entry.getKey());
            soapBuilder.append('>');
        }

        StringBuilder envelope = soapBuilder.append("</u:")
                .append(actionName)
                .append("></s:Body></s:Envelope>");

        // The SOAPAction value is the service type, then '#', then the action name.
        byte[] responseBytes = ((UpnpGatewayFinder) ((SessionCallbacks) controller).target)
                .httpClient
                .sendSoapRequest(
                        (URI) ((DriverStore) service).first,
                        (String) ((DriverStore) service).second + "#" + actionName,
                        envelope.toString().getBytes(StandardCharsets.UTF_8),
                        timeout
                );

        Element root = parseXml(responseBytes).getDocumentElement();
        String childText = getChildText(root, "errorCode");
        // An errorCode anywhere in the response becomes an IgdException carrying that number.
        if (!childText.isEmpty()) {
            throw new IgdException(Integer.parseInt(childText));
        }
        NodeList elementsByTagNameNS = root.getElementsByTagNameNS("*", actionName.concat("Response"));
        if (elementsByTagNameNS.getLength() != 1) {
            throw new IOException("Invalid SOAP response");
        }
        HashMap result = new HashMap();
        for (Node child = elementsByTagNameNS.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                // Keys are local names, falling back to the node name when there is no namespace
                // information; a repeated name overwrites the earlier value.
                String localName = child.getLocalName() == null ? child.getNodeName() : child.getLocalName();
                result.put(localName, child.getTextContent().trim());
            }
        }
        return result;
    }

    public HashMap getPortMapping(long timeout, int externalPort) throws IOException, ParserConfigurationException, SAXException {
        try {
            return invokeAction("GetSpecificPortMappingEntry", buildPortMappingParams(externalPort), timeout);
        } catch (IgdException e) {
            // Only error code 714 becomes a null result; any other code propagates.
            if (e.code != 714) {
                throw e;
            }
            return null;
        }
    }

    /**
     * Refuses to add when the gateway already reports a mapping for the port, or when handle
     * reports the request as stale. If adding fails, the new mapping is closed, and any failure
     * from close is attached as suppressed.
     */
    public PortMapping addPortMapping(String localIp, int externalPort, EnabledCheck handle, long timeout) throws IOException, ParserConfigurationException, SAXException {
        validateIpv4(localIp);
        if (getPortMapping(timeout, externalPort) != null) {
            throw new IOException("Mapping already exists");
        }
        if (!handle.getAsBoolean()) {
            throw new IOException("Stale mapping request");
        }
        PortMapping mapping = new PortMapping(this, localIp, externalPort);
        AutoCloseable localHandle = mapping;
        try {
            mapping.addMapping(timeout);
            return mapping;
        } catch (Exception e) {
            try {
                localHandle.close();
            } catch (Exception closeEx) {
                e.addSuppressed(closeEx);
            }
            throw e;
        }
    }
}
