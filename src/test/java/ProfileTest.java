import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The career hub's profile menu (screen 14): the records table (Engine job 13), submitting a record
 * to the records server (job 14, the stand-in server.RecordServer started as the README does), the
 * SMS paths (dialog 3 / job 16, dialog 5 / job 17) against the billing stand-in, and a name change.
 */
public class ProfileTest extends GameHarness {
    static int port;

    /** From wherever the last test left the game to the profile menu, through the hub's page 3. */
    static void toProfileMenu() throws Exception {
        if (HSpeed.gameCanvas == null) {
            toMainMenu();
            press(RIGHT);
            press(FIRE);
            // first time in the career: the name, then the default photo (no camera) and the hub
            waitFor("the name entry", new Check() { boolean ok() { return Engine.stage == 1; } });
            press('2');
            press(FIRE);
            port = startServer();
        }
        while (Engine.stage != 0) {
            press(FIRE);
        }
        while (CarGame.currentScreen == 13 || CarGame.currentScreen == 11) {
            press(SOFT_RIGHT);
        }
        waitFor("the career hub", new Check() { boolean ok() { return CarGame.currentScreen == 4 || CarGame.currentScreen == 14; } });
        while (CarGame.currentScreen == 4 && !get(CarGame.class, "pageIndex").equals((byte) 3)) {
            press(RIGHT);
        }
        if (CarGame.currentScreen == 4) {
            press(FIRE);
        }
        waitFor("the profile menu", new Check() { boolean ok() { return CarGame.currentScreen == 14 && Engine.transition == 0; } });
    }

    /** The records server on a free port, as `java server.RecordServer <port>` starts it. */
    static int startServer() throws Exception {
        int free = freePort();
        server.RecordServer.main(new String[] {"" + free});
        return free;
    }

    static int freePort() throws Exception {
        java.net.ServerSocket s = new java.net.ServerSocket(0);
        int free = s.getLocalPort();
        s.close();
        return free;
    }

    /** Points the game at this port, the rest of the address from the text table's "SS" param. */
    static void serverAt(int p) throws Exception {
        URL ss = new URL(Engine.getParam("SS"));
        Engine.shareLink = new URL(ss.getProtocol(), ss.getHost(), p, ss.getFile()).toString();
    }

    static String kept() throws Exception {
        java.io.InputStream in = new URL("http://127.0.0.1:" + port + "/records").openStream();
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0; ) {
            b.write(c);
        }
        in.close();
        return b.toString("ISO-8859-1");
    }

    static String shown(String field) throws Exception {
        byte[] t = (byte[]) get(field.equals("text") ? RichText.class : Engine.class, field);
        return t == null ? null : new String(t, "ISO-8859-1");
    }

    static void waitForDialog(final String text) throws Exception {
        waitFor("a dialog \"" + text + "\"", new Check() { boolean ok() throws Exception { return Engine.stage == 1 && text.equals(shown("dialogText")); } });
    }

    /** Records menu (11) → the table of the chosen row (13), built from records 7 and 22. */
    static String table(int row) throws Exception {
        CarGame.menuIndex = 0;
        press(FIRE);
        waitFor("the records menu", new Check() { boolean ok() { return CarGame.currentScreen == 11; } });
        CarGame.menuIndex = (byte) row;
        press(FIRE);
        waitFor("the records table", new Check() { boolean ok() { return CarGame.currentScreen == 13 && Engine.stage == 0; } });
        return shown("text");
    }

    @Test
    public void recordsTableIsBuiltFromTheStoredRecords() throws Exception {
        toProfileMenu();
        // world 1, track 2: best lap 0:42 (kept as 255 - 42), its speed 77; this month 300
        CarGame.progressData[3 + 7 + 1] = (byte) (255 - 42);
        CarGame.progressData[3 + 7 + 3] = 77;
        CarGame.dateData[3] = 1;
        CarGame.dateData[4] = 44;
        String times = table(0);
        assertTrue(times, times.startsWith("1-1: -\n1-2: 0:42\n"));
        assertTrue(times, times.endsWith("2-5: -"));
        toProfileMenu();
        assertTrue(table(1).contains("1-2: 77" + new String(Engine.texts[124]) + "\n"));
        toProfileMenu();
        assertEquals("Track 2\n1-2: 0:42\n2-2: -\nThis month\n1-2: 300\n2-2: -", table(4));
    }

    @Test
    public void submittedRecordReachesTheServerAndNoServerIsAnError() throws Exception {
        toProfileMenu();
        table(0);
        serverAt(port);
        // no free submission, no SMS service: the info dialog, then job 14 sends
        press(SOFT_LEFT);
        waitForDialog(new String(Engine.texts[118]));
        press(FIRE);
        waitForDialog("Records sent 1/1");
        String name = new String(CarGame.playerName).trim();
        int id = CarGame.savedSeed;
        assertTrue("the server gives the profile an id", id != 0);
        assertTrue(kept(), kept().startsWith("1 " + name + " ") && kept().endsWith(" " + id + "\n"));
        byte[] r5 = OptionsTest.record(5);
        assertEquals(id, GameUtils.setArgb(r5[1], r5[2], r5[3], r5[4]));

        // another profile (a new one, id 0) with a better month: two entries, each with its place
        CarGame.savedSeed = 0;
        CarGame.playerName = GameUtils.stringToBytes("ZED       ");
        CarGame.dateData[1] = 9;
        press(FIRE);
        press(SOFT_LEFT);
        press(FIRE);
        waitForDialog("Records sent 1/2");
        assertTrue(CarGame.savedSeed != 0 && CarGame.savedSeed != id);
        assertTrue(kept(), kept().startsWith("1 ZED ") && kept().contains("\n2 " + name + " "));

        // a server that answers with no length (chunked): its answer counts all the same
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/records", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write(("3/4 " + CarGame.savedSeed).getBytes());
                ex.close();
            }
        });
        chunked.start();
        serverAt(chunked.getAddress().getPort());
        press(FIRE);
        press(SOFT_LEFT);
        press(FIRE);
        waitForDialog("Records sent 3/4");
        chunked.stop(0);

        // nothing listens at the address: the error dialog
        serverAt(freePort());
        press(FIRE);
        press(SOFT_LEFT);
        press(FIRE);
        waitForDialog("Error");
        serverAt(port);
    }

    @Test
    public void smsPaymentsUnpaidFailAndDeliveredSubmit() throws Exception {
        toProfileMenu();
        serverAt(port);
        String before = kept();
        try {
            table(0);
            // dialog 3 → job 16: the billing stand-in answers unpaid, nothing is submitted
            offer(3, "1234");
            press(FIRE);
            waitForDialog("Not sent");
            assertEquals(before, kept());
            press(FIRE);
            org.microemu.cldc.sms.Connection.delivered = true;
            offer(3, "1234");
            press(FIRE);
            waitFor("the place", new Check() { boolean ok() throws Exception { return Engine.stage == 1 && shown("dialogText").startsWith("Records sent "); } });
            assertEquals("sms://1234", org.microemu.cldc.sms.Connection.lastAddress);
            org.microemu.cldc.sms.Connection.delivered = false;

            // buy by SMS (dialog 5 → job 17), unpaid: the money stays
            press(FIRE);
            toProfileMenu();
            short money = CarGame.moneyBalance;
            offer(5, "1234");
            press(FIRE);
            waitForDialog("Not sent");
            assertEquals(money, CarGame.moneyBalance);
        } finally {
            org.microemu.cldc.sms.Connection.delivered = false;
        }
    }

    @Test
    public void changeNameIsSavedInRecord6() throws Exception {
        toProfileMenu();
        CarGame.menuIndex = 2;
        press(FIRE);
        waitFor("the name entry", new Check() { boolean ok() { return Engine.stage == 1; } });
        press('9');
        press(FIRE);
        waitFor("the hub", new Check() { boolean ok() { return CarGame.currentScreen == 4 && Engine.stage == 0; } });
        GameUtils.openRecordStore();
        byte[] name = GameUtils.readRecord(6);
        GameUtils.closeRecordStore();
        assertEquals("W", new String(name).trim());
    }
}
