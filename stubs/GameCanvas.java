// Stand-in for the network SDK's canvas object (the score/ranking SDK that GameHost talks to).
// It keeps only the SDK's network part: each call is posted to the score server (ScoreServer,
// a loopback stand-in) from a worker thread, and the answer goes back to the ResponseListener.

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The server address is the config argument when it is a non-empty String (a URL such as
 * "http://127.0.0.1:8765/"); otherwise it is http://127.0.0.1:PORT/ with PORT from the system
 * property "score.port" (default 8765), the same setting ScoreServer listens on.
 */
public class GameCanvas {

    public static final int DEFAULT_PORT = 8765;

    private String baseUrl;
    private ResponseListener listener;
    private Scene scene;
    private final Vector workers = new Vector();

    public GameCanvas(MIDlet midlet, Display display, Object config, ResponseListener listener, int canvasHeight,
            int cellSize, String title) {
        this.listener = listener;
        String url = null;
        if (config instanceof String && ((String) config).length() > 0) {
            url = (String) config;
        } else {
            String port = null;
            try {
                port = System.getProperty("score.port");
            } catch (Exception e) {
            }
            if (port == null || port.length() == 0) {
                port = String.valueOf(DEFAULT_PORT);
            }
            url = "http://127.0.0.1:" + port + "/";
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        this.baseUrl = url;
    }

    /**
     * Posts one score record; the answer arrives later as onResponse(3, response).
     */
    public void submit(int score, String mode, int levelOrNotify, int price, String key, String record,
            String value) {
        final String body = new StringBuffer().append("score=").append(score).append("&mode=").append(encode(mode))
                .append("&level=").append(levelOrNotify).append("&price=").append(price).append("&key=")
                .append(encode(key)).append("&record=").append(encode(record)).append("&value=")
                .append(encode(value)).toString();
        start(new Runnable() {
            public void run() {
                Response r = post("submit", body);
                listener.onResponse(3, r);
            }
        });
    }

    /**
     * Asks the server for a scene; the answer arrives later as onResponse(8, response), after
     * which getScene() returns it.
     */
    public void request(final int kind, final int arg) {
        final String body = "kind=" + kind + "&arg=" + arg;
        start(new Runnable() {
            public void run() {
                Response r = post("scene", body);
                if (r.getStatus() == 0) {
                    scene = new Scene(kind, arg, r.getMessage());
                }
                listener.onResponse(8, r);
            }
        });
    }

    /**
     * Waits until every call made so far has been answered.
     */
    public void flush() {
        while (true) {
            Thread t;
            synchronized (workers) {
                if (workers.isEmpty()) {
                    return;
                }
                t = (Thread) workers.firstElement();
            }
            try {
                t.join();
            } catch (InterruptedException e) {
                return;
            }
            synchronized (workers) {
                workers.removeElement(t);
            }
        }
    }

    public Scene getScene() {
        return scene;
    }

    private void start(final Runnable job) {
        final Thread[] self = new Thread[1];
        self[0] = new Thread() {
            public void run() {
                try {
                    job.run();
                } finally {
                    synchronized (workers) {
                        workers.removeElement(self[0]);
                    }
                }
            }
        };
        synchronized (workers) {
            workers.addElement(self[0]);
        }
        self[0].start();
    }

    /**
     * The server answers "status\nmessage"; a failed connection gives status -1 and no message.
     */
    private Response post(String path, String body) {
        HttpConnection http = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] data = body.getBytes("UTF-8");
            http = (HttpConnection) Connector.open(baseUrl + path);
            http.setRequestMethod(HttpConnection.POST);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            http.setRequestProperty("Content-Length", String.valueOf(data.length));
            out = http.openOutputStream();
            out.write(data);
            out.close();
            out = null;
            if (http.getResponseCode() != HttpConnection.HTTP_OK) {
                return new Response(-1, null);
            }
            in = http.openInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[256];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            String text = new String(buffer.toByteArray(), "UTF-8");
            int cut = text.indexOf('\n');
            if (cut < 0) {
                return new Response(Integer.parseInt(text.trim()), null);
            }
            return new Response(Integer.parseInt(text.substring(0, cut).trim()), text.substring(cut + 1));
        } catch (Exception e) {
            return new Response(-1, null);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (http != null) {
                    http.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Form encoding of the UTF-8 bytes (CLDC has no URLEncoder).
     */
    static String encode(String s) {
        if (s == null) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (Exception e) {
            bytes = s.getBytes();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_'
                    || b == '.' || b == '*') {
                sb.append((char) b);
            } else {
                sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return sb.toString();
    }
}
