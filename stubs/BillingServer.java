// Stand-in for the billing server that the billing script's download command (ir) fetches a script from:
// a plain Java loopback HTTP server for local runs, not part of the game. Start it with
//   java -cp <classes> BillingServer [port]
// or with the system property billing.port; the port defaults to 8766 (the port the stand-in /bin/dcn.bin uses
// unless the MIDlet attribute X-Billing-Url names another URL). It listens on 127.0.0.1 only.
// The script it serves offers no payment: it only returns a note, so a purchase stays unpaid.

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * GET /script answers 200 with a Lua 5.2 text chunk (UTF-8); anything else answers 404.
 */
public class BillingServer {

    public static final int DEFAULT_PORT = 8766;

    /** The note the served chunk returns, shown on the purchase page. */
    public static final String NOTE = "kh\u00f4ng c\u00f3 d\u1ecbch v\u1ee5 thanh to\u00e1n";

    /** The chunk served on /script: it sets nothing and returns a note for the purchase page. */
    public static final String SCRIPT =
            "-- served by the loopback billing stand-in: there is no payment service behind it\n"
            + "return \"" + NOTE + "\"\n";

    private HttpServer server;
    private int downloads;
    private String lastItem;

    public BillingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** How many times the script was served. */
    public synchronized int getDownloadCount() {
        return downloads;
    }

    /** The X-Item request header of the last download (the item the script asked for), or null. */
    public synchronized String getLastItem() {
        return lastItem;
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        int code;
        if ("GET".equals(ex.getRequestMethod()) && "/script".equals(ex.getRequestURI().getPath())) {
            synchronized (this) {
                downloads++;
                lastItem = ex.getRequestHeaders().getFirst("X-Item");
            }
            body = SCRIPT.getBytes("UTF-8");
            code = 200;
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        } else {
            body = "not found\n".getBytes("UTF-8");
            code = 404;
        }
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("billing.port", DEFAULT_PORT).intValue();
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        BillingServer s = new BillingServer(port);
        s.start();
        System.out.println("billing server on 127.0.0.1:" + s.getPort());
    }
}
