/*
 * A stand-in for the game's records server, the address the "SS" param of /text.dat gives
 * (http://127.0.0.1:8088/records): plain Java SE, not part of the game.
 *
 *     java -cp target/classes server.RecordServer 8088
 *
 * POST /records: the game's record submission (Engine job 14), a form body
 *   n=<name, hex>&id=<profile id>&r=<record 7, hex>&m=<record 22, hex>.
 *   The server keeps the latest submission of each profile id and answers "<place>/<players> <id>",
 *   the sender's place by this month's score (the sum of the ten track scores of record 22) and the
 *   profile's id; a new profile sends id 0 and is given an id that no kept profile has.
 * GET /records: what it keeps, best first, one line a player: "<place> <name> <score> <id>".
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class RecordServer implements HttpHandler {
    /** A kept submission. */
    private static final class Entry {
        String id;
        String name;
        int score;
    }

    private final List<Entry> kept = new ArrayList<Entry>();
    private final Random random = new Random();

    /** Starts a server on 127.0.0.1 at the given port (0: any free port); stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/records", new RecordServer());
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        HttpServer http = start(port);
        System.out.println("records server: http://127.0.0.1:" + http.getAddress().getPort() + "/records");
    }

    public void handle(HttpExchange ex) throws IOException {
        String answer;
        int status = 200;
        synchronized (kept) {
            if ("POST".equals(ex.getRequestMethod())) {
                Entry e;
                try {
                    e = parse(read(ex.getRequestBody()));
                } catch (RuntimeException bad) {
                    e = null;
                }
                if (e == null) {
                    status = 400;
                    answer = "bad record";
                } else {
                    if (e.id.equals("0")) {
                        do {
                            e.id = "" + (1 + random.nextInt(Integer.MAX_VALUE - 1));
                        } while (index(e.id) >= 0);
                    } else if (index(e.id) >= 0) {
                        kept.remove(index(e.id));
                    }
                    int place = 0;
                    while (place < kept.size() && kept.get(place).score >= e.score) {
                        place++;
                    }
                    kept.add(place, e);
                    answer = (place + 1) + "/" + kept.size() + " " + e.id;
                }
            } else {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < kept.size(); i++) {
                    Entry e = kept.get(i);
                    b.append(i + 1).append(' ').append(e.name).append(' ').append(e.score).append(' ').append(e.id).append('\n');
                }
                answer = b.toString();
            }
        }
        byte[] out = answer.getBytes("ISO-8859-1");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private int index(String id) {
        for (int i = 0; i < kept.size(); i++) {
            if (kept.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static Entry parse(String body) {
        Entry e = new Entry();
        byte[] month = null;
        String[] fields = body.split("&");
        for (int i = 0; i < fields.length; i++) {
            int eq = fields[i].indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = fields[i].substring(0, eq);
            String value = fields[i].substring(eq + 1);
            if (key.equals("id")) {
                e.id = value;
            } else if (key.equals("n")) {
                e.name = new String(hex(value), java.nio.charset.StandardCharsets.ISO_8859_1).trim();
            } else if (key.equals("m")) {
                month = hex(value);
            }
        }
        if (e.id == null || e.name == null || month == null || month.length < 21) {
            return null;
        }
        for (int t = 0; t < 10; t++) {
            e.score += (month[1 + 2 * t] & 0xFF) << 8 | month[2 + 2 * t] & 0xFF;
        }
        return e;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return new String(b.toByteArray(), "ISO-8859-1");
    }
}
