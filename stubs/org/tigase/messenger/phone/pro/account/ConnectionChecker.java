package org.tigase.messenger.phone.pro.account;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;

/**
 * Replacement of the outside messenger: called members only.
 * Tries a login with the account's JID and key at the IM relay (System property antiloster.im.address,
 * default 127.0.0.1:8722; the host name the app passes is not used), then closes the connection. It sends
 * no presence, so the relay keeps delivering nothing to it.
 */
public class ConnectionChecker {

    private final String jid;
    private final String password;

    public ConnectionChecker(String jid, String password, String hostname) {
        this.jid = jid;
        this.password = password;
    }

    /**
     * @return true when the relay accepts the key; false (after a one-second pause, as the caller retries
     * at once) when it refuses it
     * @throws IOException when the relay cannot be reached
     */
    public boolean check(Context context) throws Exception {
        String address = System.getProperty("antiloster.im.address", "127.0.0.1:8722");
        int colon = address.lastIndexOf(':');
        boolean accepted;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 10000);
            socket.setSoTimeout(10000);
            Element auth = ElementFactory.create("auth", null, null);
            auth.setAttribute("jid", jid);
            auth.setAttribute("key", password);
            byte[] frame = auth.getAsString().getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            byte[] reply = new byte[in.readInt()];
            in.readFully(reply);
            accepted = new String(reply, StandardCharsets.UTF_8).startsWith("<success");
        }
        if (!accepted) {
            Thread.sleep(1000);
        }
        return accepted;
    }
}
