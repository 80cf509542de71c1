/*
 * Predicate over a gateway finder's network data. Kind 0 matches a LinkAddress whose address
 * equals localAddress, and any other kind matches a default route whose gateway equals
 * gatewayAddress.
 */
package jp.pridanex.emulator;

import android.net.LinkAddress;
import android.net.RouteInfo;

import java.util.function.Predicate;

public final class RouteMatcher implements Predicate {
    public RouteMatcher(UpnpGatewayFinder finder, int kind) {
        this.kind = kind;
        this.target = finder;
    }

    @Override
    public final boolean test(Object value) {
        switch (this.kind) {
            case 0:
                LinkAddress address = (LinkAddress) value;
                UpnpGatewayFinder finder = this.target;
                finder.getClass();
                return address.getAddress().equals(finder.localAddress);
            default:
                RouteInfo route = (RouteInfo) value;
                UpnpGatewayFinder finder2 = this.target;
                finder2.getClass();
                // Non-default routes fail before the gateway is compared. A route with a null
                // gateway fails, because equals returns false for null.
                return route.isDefaultRoute() && finder2.gatewayAddress.equals(route.getGateway());
        }
    }

    public final UpnpGatewayFinder target;
    public final int kind;
}
