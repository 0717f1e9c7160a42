/*
 * Stand-in for JSR 120's MessageConnection, opened by Connector for sms:// addresses (see
 * org.microemu.cldc.sms.Connection).
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
