/*
 * Fakes a Roku TV on loopback: a daemon thread answers SSDP searches with the LOCATION of an HTTP
 * server that plays the device's ECP endpoints, keeping the pressed keys and the power state that
 * the getters read.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for a Roku TV (a device, not rebuilt here), on loopback. It answers SSDP searches for
 * roku:ecp (or ssdp:all) at its search address with the LOCATION of its HTTP server, which serves
 * the UPnP device description, /query/device-info (power mode following the power keys) and
 * /keypress/<key>, recording every key pressed. Stopped and started again, it answers at the same
 * address.
 */
public class RokuTv {
    private final InetSocketAddress searchAddress;
    private final String udn;
    private final String friendlyName;
    private final String modelName;
    private final List<String> keys = new CopyOnWriteArrayList<String>();
    private volatile boolean powerOn = true;
    private volatile int status = 200;
    private DatagramSocket ssdp;
    private HttpServer http;
    /** The HTTP port: any free one at the first start, then the same. */
    private int port;

    public RokuTv(InetSocketAddress searchAddress, String udn, String friendlyName, String modelName) {
        this.searchAddress = searchAddress;
        this.udn = udn;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = getPort();
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        ssdp = new DatagramSocket(searchAddress);
        final DatagramSocket socket = ssdp;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                answerSearches(socket);
            }
        }, "Roku TV stand-in SSDP");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        if (ssdp != null) {
            ssdp.close();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    /** The keys pressed so far, by their ECP names. */
    public List<String> getKeys() {
        return new ArrayList<String>(keys);
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    /** Makes every ECP request answer with this HTTP status (200 by default). */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    private void answerSearches(DatagramSocket socket) {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String search = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                if (search.startsWith("M-SEARCH") && (search.contains("ST: roku:ecp") || search.contains("ST: ssdp:all"))) {
                    String answer = "HTTP/1.1 200 OK\r\n"
                            + "Cache-Control: max-age=3600\r\n"
                            + "ST: roku:ecp\r\n"
                            + "USN: " + udn + "::roku:ecp\r\n"
                            + "LOCATION: http://127.0.0.1:" + getPort() + "/\r\n\r\n";
                    byte[] bytes = answer.getBytes("UTF-8");
                    socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = "";
        int code = status;
        if (path.equals("/")) {
            code = 200;
            body = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                    + "<device><deviceType>urn:roku-com:device:player:1-0</deviceType>"
                    + "<friendlyName>" + friendlyName + "</friendlyName><manufacturer>Roku</manufacturer>"
                    + "<modelName>" + modelName + "</modelName><UDN>" + udn + "</UDN></device></root>";
        } else if (code != 200) {
            body = "";
        } else if (path.equals("/query/device-info") && exchange.getRequestMethod().equals("GET")) {
            body = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><device-info><udn>" + udn + "</udn>"
                    + "<power-mode>" + (powerOn ? "PowerOn" : "DisplayOff") + "</power-mode></device-info>";
        } else if (path.startsWith("/keypress/") && exchange.getRequestMethod().equals("POST")) {
            String key = path.substring("/keypress/".length());
            keys.add(key);
            if (key.equals("PowerOff")) {
                powerOn = false;
            } else if (key.equals("PowerOn")) {
                powerOn = true;
            }
        } else {
            code = 404;
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
