package go.socialchains.app.services;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * Resolves through the system resolver, like Dns.SYSTEM, but returns the IPv4 addresses first.
 * OkHttp tries the addresses in order, so a network with broken IPv6 does not wait for an IPv6
 * connect to time out before falling back.
 */
public class EasyDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
        List<InetAddress> ipv4 = new ArrayList<>();
        List<InetAddress> others = new ArrayList<>();
        for (InetAddress address : addresses) {
            if (address instanceof Inet4Address) {
                ipv4.add(address);
            } else {
                others.add(address);
            }
        }
        List<InetAddress> ordered = new ArrayList<>(addresses.size());
        ordered.addAll(ipv4);
        ordered.addAll(others);
        return ordered;
    }
}
