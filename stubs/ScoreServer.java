// Stand-in for the score server behind the network SDK (GameCanvas): a plain Java loopback HTTP
// server for local runs, not part of the game. Start it with
//   java -cp <classes> ScoreServer [port [file]]
// or with the system properties score.port / score.file; the port defaults to 8765 (the port
// GameCanvas uses unless told otherwise). It listens on 127.0.0.1 only.

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * POST /submit (form: score, mode, level, price, key, record, value) stores a well-formed record
 * and answers "0\n" + a message with the rank of its score among all stored records; a malformed
 * record is refused with "2\n...". POST /scene (form: kind, arg) answers "0\n" + a text built from
 * the stored records. Every answer is HTTP 200 with a "status\nmessage" UTF-8 body.
 */
public class ScoreServer {

    /** Fixed fields of a record before the item count: 10 hero values and 6 equipment slots. */
    public static final int FIXED_FIELDS = 16;

    private HttpServer server;
    private final Vector scores = new Vector();
    private File file;

    public ScoreServer(int port, File file) throws IOException {
        this.file = file;
        if (file != null && file.exists()) {
            load();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/submit", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                answer(ex, submit(form(ex)));
            }
        });
        server.createContext("/scene", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                answer(ex, scene(form(ex)));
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

    public synchronized int getRecordCount() {
        return scores.size();
    }

    /**
     * A record is FIXED_FIELDS integers, an item count n and n integers, every field ending
     * with '|'. The score must be a positive integer.
     */
    public static boolean isWellFormed(String score, String record) {
        if (score == null || record == null || !record.endsWith("|")) {
            return false;
        }
        try {
            if (Integer.parseInt(score) <= 0) {
                return false;
            }
            Vector fields = new Vector();
            int start = 0;
            for (int i = 0; i < record.length(); i++) {
                if (record.charAt(i) == '|') {
                    fields.addElement(record.substring(start, i));
                    start = i + 1;
                }
            }
            if (fields.size() < FIXED_FIELDS + 1) {
                return false;
            }
            for (int i = 0; i < fields.size(); i++) {
                Integer.parseInt((String) fields.elementAt(i));
            }
            int count = Integer.parseInt((String) fields.elementAt(FIXED_FIELDS));
            return count >= 0 && fields.size() == FIXED_FIELDS + 1 + count;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    synchronized String submit(String[][] form) {
        String score = value(form, "score");
        String record = value(form, "record");
        if (!isWellFormed(score, record)) {
            return "2\nD\u1eef li\u1ec7u kh\u00f4ng h\u1ee3p l\u1ec7";
        }
        int s = Integer.parseInt(score);
        scores.addElement(new Integer(s));
        if (file != null) {
            append(s + " " + record);
        }
        int rank = 1;
        for (int i = 0; i < scores.size(); i++) {
            if (((Integer) scores.elementAt(i)).intValue() > s) {
                rank++;
            }
        }
        return "0\n\u0110\u00e3 l\u01b0u \u0111i\u1ec3m " + s + ", h\u1ea1ng " + rank + "/" + scores.size();
    }

    synchronized String scene(String[][] form) {
        int best = 0;
        for (int i = 0; i < scores.size(); i++) {
            best = Math.max(best, ((Integer) scores.elementAt(i)).intValue());
        }
        return "0\nkind " + value(form, "kind") + " arg " + value(form, "arg") + ": " + scores.size()
                + " records, best " + best;
    }

    private void load() throws IOException {
        String text = new String(readAll(new FileInputStream(file)), "UTF-8");
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            int cut = line.indexOf(' ');
            if (cut > 0 && isWellFormed(line.substring(0, cut), line.substring(cut + 1))) {
                scores.addElement(new Integer(line.substring(0, cut)));
            }
        }
    }

    private void append(String line) {
        try {
            OutputStream out = new FileOutputStream(file, true);
            out.write((line + "\n").getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toByteArray();
    }

    private static String[][] form(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), "UTF-8");
        Vector pairs = new Vector();
        int start = 0;
        while (start <= body.length() && body.length() > 0) {
            int end = body.indexOf('&', start);
            if (end < 0) {
                end = body.length();
            }
            String pair = body.substring(start, end);
            int eq = pair.indexOf('=');
            if (eq > 0) {
                pairs.addElement(new String[] { decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)) });
            }
            start = end + 1;
        }
        String[][] form = new String[pairs.size()][];
        pairs.copyInto(form);
        return form;
    }

    private static String value(String[][] form, String name) {
        for (int i = 0; i < form.length; i++) {
            if (form[i][0].equals(name)) {
                return form[i][1];
            }
        }
        return null;
    }

    private static String decode(String s) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    private static void answer(HttpExchange ex, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        String port = args.length > 0 ? args[0] : System.getProperty("score.port", String.valueOf(GameCanvas.DEFAULT_PORT));
        String path = args.length > 1 ? args[1] : System.getProperty("score.file");
        ScoreServer s = new ScoreServer(Integer.parseInt(port), path == null ? null : new File(path));
        s.start();
        System.out.println("score server on http://127.0.0.1:" + s.getPort() + "/");
    }
}
