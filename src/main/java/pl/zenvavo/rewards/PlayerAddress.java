package pl.zenvavo.rewards;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** IP gracza z {@link InetSocketAddress}. */
final class PlayerAddress {

    private PlayerAddress() {}

    /** Sam host z adresu – bez IPv6 scope id i bez portu; null, gdy niedostępny. */
    static String hostAddress(InetSocketAddress socketAddress) {
        if (socketAddress == null) {
            return null;
        }
        InetAddress address = socketAddress.getAddress();
        if (address == null) {
            return null;
        }
        String host = address.getHostAddress();
        // Example: "fe80::1%eth0" becomes "fe80::1". IPv4 text has no '%' and is returned
        // unchanged.
        int zone = host.indexOf('%');
        return address instanceof Inet6Address && zone >= 0 ? host.substring(0, zone) : host;
    }

    /** IP „lokalne” – zwykle znak, że serwer stoi za proxy bez forwardingu IP. */
    static boolean looksLikeProxy(InetSocketAddress socketAddress) {
        // Loopback, private ranges, link-local and the wildcard address all count. A player really
        // on the server's LAN also triggers the warning.
        InetAddress address = socketAddress == null ? null : socketAddress.getAddress();
        return address != null
                && (address.isLoopbackAddress() || address.isSiteLocalAddress()
                || address.isLinkLocalAddress() || address.isAnyLocalAddress());
    }
}
