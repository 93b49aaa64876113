/*
 * Stand-in for the WMA (JSR-120) API of the phone, which MicroEmulator does not provide.
 * Only the members the game calls, with the standard signatures. The sms:// service behind it is
 * org.microemu.cldc.sms.Connection, a billing stand-in that answers unpaid.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException, InterruptedIOException;
}
