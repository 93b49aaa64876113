/*
 * A billing stand-in for the phone's sms:// service, which MicroEmulator does not provide: it answers
 * unpaid. The game's SMS sends are premium-SMS payments; here send() throws an IOException, as a send the
 * operator refused. Only tests set `delivered`; then send() succeeds and the last message's address is
 * kept in lastAddress for the test to read.
 * MicroEmulator's Connector opens "sms://..." by loading this class (org.microemu.cldc.<protocol>.Connection)
 * and calling open(name).
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

@SuppressWarnings("deprecation") // ClosedConnection is deprecated, yet it is how Connector finds sms://
public class Connection implements ClosedConnection, MessageConnection {
    /** Set only by tests: true makes send() succeed. */
    public static boolean delivered = false;
    /** Address of the last message delivered. */
    public static String lastAddress;

    private String name;
    private boolean closed;

    public Connection() {
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.name = name;
        return connection;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("message type " + type);
        }
        SmsText message = new SmsText();
        message.address = name;
        return message;
    }

    public void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        if (!(msg instanceof SmsText)) {
            throw new IllegalArgumentException("not a message of this connection");
        }
        if (!delivered) {
            throw new IOException("not sent: payment refused (unpaid)");
        }
        lastAddress = ((SmsText) msg).address;
    }

    public void close() throws IOException {
        closed = true;
    }

    private static final class SmsText implements TextMessage {
        String address;

        public void setAddress(String addr) {
            address = addr;
        }

        public void setPayloadText(String data) {
        }
    }
}
