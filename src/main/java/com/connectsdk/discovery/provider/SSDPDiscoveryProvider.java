/*
 * Runs two threads over one UDP socket. One thread sends searches and expires silent services; the
 * other reads answers and fetches device descriptions. They share two concurrent maps keyed by
 * "LOCATION ST": lastSeen holds the time of the latest answer, and found holds the description
 * once it is fetched. Only keys in found have been reported to the manager. stop() closes the
 * socket, which ends both threads.
 */
package com.connectsdk.discovery.provider;

import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.etc.helper.HttpConnection;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Finds TVs over SSDP. Every SEARCH_INTERVAL ms it sends an M-SEARCH for each filter to the search
 * address, reads each answer's LOCATION as a UPnP device description and reports the service to
 * the DiscoveryManager on the main thread. A service that has not answered for REMOVE_AFTER ms is
 * reported removed.
 */
public class SSDPDiscoveryProvider {
    /**
     * The setting that points the search elsewhere than the multicast group, as host:port.
     */
    public static final String ADDRESS_PROPERTY = "connectsdk.ssdp.address";
    public static final String DEFAULT_ADDRESS = "239.255.255.250:1900";
    static final int SEARCH_INTERVAL = 2000;
    /**
     * With 2000 ms rounds this is 6000 ms, so about three missed rounds before removal.
     */
    static final int REMOVE_AFTER = 3 * SEARCH_INTERVAL;

    private final DiscoveryManager manager;
    private final List<DiscoveryFilter> filters = new CopyOnWriteArrayList<DiscoveryFilter>();
    private final Map<String, ServiceDescription> found = new ConcurrentHashMap<String, ServiceDescription>();
    /**
     * Set before any description is fetched, so a key can be here without being in found.
     */
    private final Map<String, Long> lastSeen = new ConcurrentHashMap<String, Long>();
    private DatagramSocket socket;

    public SSDPDiscoveryProvider(DiscoveryManager manager) {
        this.manager = manager;
    }

    public static InetSocketAddress searchAddress() {
        String address = System.getProperty(ADDRESS_PROPERTY, DEFAULT_ADDRESS);
        int colon = address.lastIndexOf(':');
        return new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }

    public void addDeviceFilter(DiscoveryFilter filter) {
        filters.add(filter);
    }

    public synchronized void start() {
        if (socket != null) {
            return;
        }
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            reportFailure(e);
            return;
        }
        // Each thread keeps this socket rather than reading the field. After stop() nulls the
        // field, the threads still see their own closed socket and end, and a later start() makes
        // a fresh socket and new threads.
        final DatagramSocket searchSocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                receive(searchSocket);
            }
        }, "SSDP receive").start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                search(searchSocket);
            }
        }, "SSDP search").start();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void search(DatagramSocket searchSocket) {
        InetSocketAddress address = searchAddress();
        while (!searchSocket.isClosed()) {
            try {
                for (DiscoveryFilter filter : filters) {
                    // One search per filter each round. MX: 2 asks TVs to answer within two
                    // seconds, the same as SEARCH_INTERVAL.
                    String message = "M-SEARCH * HTTP/1.1\r\n"
                            + "HOST: " + address.getHostString() + ":" + address.getPort() + "\r\n"
                            + "MAN: \"ssdp:discover\"\r\n"
                            + "MX: 2\r\n"
                            + "ST: " + filter.getServiceFilter() + "\r\n\r\n";
                    byte[] bytes = message.getBytes("UTF-8");
                    searchSocket.send(new DatagramPacket(bytes, bytes.length, address));
                }
            } catch (IOException e) {
                // A send that fails because stop() closed the socket ends the thread without a
                // report.
                if (searchSocket.isClosed()) {
                    return;
                }
                // Reported; the search goes on at the next interval.
                reportFailure(e);
            }
            removeSilent();
            try {
                Thread.sleep(SEARCH_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void receive(DatagramSocket searchSocket) {
        byte[] buffer = new byte[8192];
        while (!searchSocket.isClosed()) {
            // A new packet each time resets the length to the whole buffer. Reusing the buffer
            // works because handleAnswer copies the bytes into a String before the next receive; a
            // datagram longer than 8192 bytes is cut short.
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                searchSocket.receive(packet);
            } catch (IOException e) {
                // receive throws once stop() closes the socket, which ends this thread.
                return;
            }
            handleAnswer(new String(packet.getData(), 0, packet.getLength()));
        }
    }

    /**
     * Reads an answer's headers; a new service is described from its LOCATION, a known one is
     * marked as seen.
     */
    private void handleAnswer(String answer) {
        String[] lines = answer.split("\r\n");
        // Only 200 responses count; any other datagram is dropped.
        if (!lines[0].startsWith("HTTP/1.1 200")) {
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                // Names are trimmed and upper-cased, so "Location" matches "LOCATION", and a
                // repeated header keeps its last value. Splitting at the first colon keeps later
                // colons, such as those in a URL, in the value.
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(), lines[i].substring(colon + 1).trim());
            }
        }
        String st = headers.get("ST");
        String location = headers.get("LOCATION");
        for (DiscoveryFilter filter : filters) {
            if (filter.getServiceFilter().equals(st) && location != null) {
                // Joining location and ST means one description URL that answers two search
                // targets counts as two services.
                String key = location + " " + st;
                // Refreshed on every matching answer, so a service that keeps answering never
                // expires.
                lastSeen.put(key, System.currentTimeMillis());
                if (!found.containsKey(key)) {
                    // Runs on the receive thread, so no further answers are read until the HTTP
                    // fetch returns.
                    describe(key, location, filter);
                }
            }
        }
    }

    private void describe(String key, String location, DiscoveryFilter filter) {
        try {
            URI uri = URI.create(location);
            HttpConnection connection = HttpConnection.newInstance(uri);
            connection.execute();
            // The key stays out of found, so the next answer fetches it again.
            if (connection.getResponseCode() != 200) {
                return;
            }
            Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(connection.getResponseString().getBytes("UTF-8")));

            final ServiceDescription description = new ServiceDescription();
            description.setServiceFilter(filter.getServiceFilter());
            description.setServiceID(filter.getServiceId());
            // The address and port come from the LOCATION URL, not from the UDP sender; getPort()
            // is -1 when the URL names no port.
            description.setIpAddress(uri.getHost());
            description.setPort(uri.getPort());
            // DiscoveryManager groups services into one TV by this UUID; a missing UDN tag gives
            // null.
            description.setUUID(firstText(xml, "UDN"));
            description.setFriendlyName(firstText(xml, "friendlyName"));
            description.setModelName(firstText(xml, "modelName"));
            // Stored before the post, so later answers for this key do not fetch it again.
            found.put(key, description);
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    manager.onServiceAdded(description);
                }
            });
        } catch (Exception e) {
            // An unreadable description is tried again on the next answer.
            e.printStackTrace();
        }
    }

    private static String firstText(Document xml, String tag) {
        NodeList nodes = xml.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private void removeSilent() {
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<String, Long>> it = lastSeen.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> entry = it.next();
            // For example, with the last answer at t and now at t+6001 ms, 6001 > 6000 and the
            // service is removed; at exactly t+6000 it stays.
            if (now - entry.getValue() > REMOVE_AFTER) {
                it.remove();
                final ServiceDescription description = found.remove(entry.getKey());
                // A key whose description was never fetched is dropped quietly; only services that
                // were reported added are reported removed.
                if (description != null) {
                    Util.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            manager.onServiceRemoved(description);
                        }
                    });
                }
            }
        }
    }

    private void reportFailure(final Exception e) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                manager.onServiceDiscoveryFailed(new ServiceCommandError(0, e.getMessage(), e));
            }
        });
    }
}
