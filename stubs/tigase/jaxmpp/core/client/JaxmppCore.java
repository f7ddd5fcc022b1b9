package tigase.jaxmpp.core.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XmlParser;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.modules.roster.RosterModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * Replacement of the outside IM client library: called members only.
 * One account's connection to the relay. Wire format (this replacement's own): every frame is a 4-byte
 * big-endian length and that many bytes of UTF-8 XML. The first frame authenticates
 * ({@code <auth jid= key= resource=/>}, answered by {@code <success/>} or {@code <failure/>}); then the
 * client sends its initial {@code <presence/>} (after which the relay delivers what it kept while the
 * user was offline) and both sides exchange message, presence and iq stanzas.
 * All writes, and the login itself, run in order on one writer thread; received stanzas are handled on a
 * reader thread, which is where the event handlers are called.
 */
public abstract class JaxmppCore {

    /** Heard when the connection is logged in and the initial presence is sent. */
    public interface LoggedInHandler {

        void onLoggedIn(SessionObject sessionObject);

        class LoggedInEvent extends Event<LoggedInHandler> {

            public LoggedInEvent(SessionObject sessionObject) {
                super(sessionObject);
            }

            @Override
            protected void dispatch(LoggedInHandler handler) {
                handler.onLoggedIn(sessionObject);
            }
        }
    }

    private static final int MAX_FRAME = 16 * 1024 * 1024;

    private final SessionObject sessionObject = new SessionObject();
    private final EventBus eventBus = new EventBus();
    private final PacketWriter writer = new PacketWriter() {
        @Override
        public void write(Element stanza) throws JaxmppException {
            send(stanza);
        }
    };
    private final Context context = new Context() {
        @Override
        public SessionObject getSessionObject() {
            return sessionObject;
        }

        @Override
        public EventBus getEventBus() {
            return eventBus;
        }

        @Override
        public PacketWriter getWriter() {
            return writer;
        }
    };
    private final XmppModulesManager modulesManager = new XmppModulesManager(context);
    private final ExecutorService writerThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "jaxmpp-writer");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger pendingLogins = new AtomicInteger();

    private volatile String userJid;
    private volatile String password;
    private volatile String resource;
    private volatile String address;

    private volatile boolean connected;
    private Socket socket;
    private DataOutputStream out;

    protected JaxmppCore() {
        modulesManager.register(new MucModule());
        modulesManager.register(new PresenceModule());
        modulesManager.register(new RosterModule());
    }

    /**
     * Sets the account used by the next login.
     *
     * @param address relay address "host:port"
     */
    public void configure(String userJid, String password, String resource, String address) {
        this.userJid = userJid;
        this.password = password;
        this.resource = resource;
        this.address = address;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Connects and authenticates. With sync false it returns at once (stanzas written meanwhile are sent
     * after the login); with sync true it waits and throws when the login fails. Does nothing when
     * already connected.
     */
    public void login(boolean sync) throws JaxmppException {
        if (userJid == null || address == null) {
            throw new JaxmppException("No account configured");
        }
        pendingLogins.incrementAndGet();
        Future<?> future = writerThread.submit(() -> {
            try {
                if (!connected) {
                    connect();
                }
            } catch (Exception e) {
                if (!sync) {
                    System.err.println("jaxmpp: login of " + userJid + " failed: " + e);
                }
                throw e;
            } finally {
                pendingLogins.decrementAndGet();
            }
            return null;
        });
        if (sync) {
            try {
                future.get();
            } catch (ExecutionException e) {
                throw new JaxmppException("Login failed", e.getCause());
            } catch (InterruptedException e) {
                throw new JaxmppException("Login interrupted", e);
            }
        }
    }

    /** Sends unavailable presence and closes the connection. */
    public void disconnect() {
        final Socket closing;
        final DataOutputStream closingOut;
        synchronized (this) {
            if (!connected) {
                return;
            }
            connected = false;
            closing = socket;
            closingOut = out;
            socket = null;
            out = null;
        }
        modulesManager.disconnected();
        writerThread.execute(() -> {
            try {
                writeFrame(closingOut, "<presence type=\"unavailable\"/>");
            } catch (IOException ignored) {
                // closed anyway below
            }
            closeQuietly(closing);
        });
    }

    public XmppModulesManager getModulesManager() {
        return modulesManager;
    }

    public Context getContext() {
        return context;
    }

    public SessionObject getSessionObject() {
        return sessionObject;
    }

    private void send(Element stanza) throws JaxmppException {
        if (!connected && pendingLogins.get() == 0) {
            throw new JaxmppException("Not connected");
        }
        final String xml = stanza.getAsString();
        writerThread.execute(() -> {
            DataOutputStream o;
            synchronized (JaxmppCore.this) {
                o = out;
            }
            if (o == null) {
                System.err.println("jaxmpp: not connected, dropped " + xml);
                return;
            }
            try {
                writeFrame(o, xml);
            } catch (IOException e) {
                System.err.println("jaxmpp: write failed: " + e);
            }
        });
    }

    /** Runs on the writer thread. */
    private void connect() throws IOException, JaxmppException {
        int colon = address.lastIndexOf(':');
        Socket s = new Socket();
        try {
            // Unlike the real library, which opens an XMPP stream over this socket and negotiates
            // TLS, SASL authentication and resource binding, this stub sends one auth frame
            // carrying the JID, password and resource as plain attributes and reads back one reply
            // frame.
            s.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 10000);
            DataOutputStream o = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            Element auth = ElementFactory.create("auth", null, null);
            auth.setAttribute("jid", userJid);
            auth.setAttribute("key", password);
            auth.setAttribute("resource", resource);
            writeFrame(o, auth.getAsString());
            s.setSoTimeout(10000);
            Element reply = XmlParser.parse(readFrame(in));
            s.setSoTimeout(0);
            if (!"success".equals(reply.getName())) {
                throw new JaxmppException("Not authorized: " + userJid);
            }
            synchronized (this) {
                socket = s;
                out = o;
                connected = true;
            }
            Thread reader = new Thread(() -> read(s, in), "jaxmpp-reader");
            reader.setDaemon(true);
            reader.start();
            writeFrame(o, "<presence/>");
        } catch (IOException | JaxmppException | RuntimeException e) {
            closeQuietly(s);
            throw e;
        }
        eventBus.fire(new LoggedInHandler.LoggedInEvent(sessionObject));
    }

    private void read(Socket s, DataInputStream in) {
        try {
            while (true) {
                String xml = readFrame(in);
                try {
                    Stanza stanza = Stanza.wrap(XmlParser.parse(xml));
                    if (stanza != null) {
                        modulesManager.process(stanza);
                    }
                } catch (JaxmppException | RuntimeException e) {
                    System.err.println("jaxmpp: cannot handle " + xml + ": " + e);
                }
            }
        } catch (IOException e) {
            // connection closed
        }
        closeQuietly(s);
        boolean lost;
        synchronized (this) {
            lost = socket == s;
            if (lost) {
                connected = false;
                socket = null;
                out = null;
            }
        }
        if (lost) {
            modulesManager.disconnected();
        }
    }

    private static void writeFrame(DataOutputStream o, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        o.writeInt(bytes.length);
        o.write(bytes);
        o.flush();
    }

    private static String readFrame(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > MAX_FRAME) {
            throw new IOException("Bad frame length " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
