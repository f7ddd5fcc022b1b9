package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.http.HttpApi;
import standin.http.Store;
import standin.im.ImRelay;

/**
 * Stand-in server (not the vendor's): the one program the app talks to in place of the vendor's
 * servers. It starts the HTTP API (users, SMS codes written to this log, session cookie, friends,
 * groups, love devices and their voice, feedback, version, files, and the device stand-in) on the
 * port of system property antiloster.api.url (default http://127.0.0.1:8780/) and the IM relay on
 * the port of antiloster.im.address (default 127.0.0.1:8722). All data is kept in memory.
 * Runs alone through {@link #main} or in-process through {@link #start()} / {@link #stop()}.
 */
public final class StandInServer {

    private static StandInServer instance;

    private final String apiUrl;
    private final Rooms rooms = new Rooms();
    private final Store store;
    private final HttpApi api;
    private final ImRelay relay;

    private StandInServer() throws IOException {
        apiUrl = System.getProperty("antiloster.api.url", "http://127.0.0.1:8780/");
        String imAddress = System.getProperty("antiloster.im.address", "127.0.0.1:8722");
        URI uri = URI.create(apiUrl);
        int port = uri.getPort() < 0 ? 80 : uri.getPort();
        store = new Store(apiUrl, rooms);
        api = new HttpApi(store, new InetSocketAddress(InetAddress.getByName(uri.getHost()), port),
                uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath());
        relay = new ImRelay(Integer.parseInt(imAddress.substring(imAddress.lastIndexOf(':') + 1)), rooms, store);
        api.start();
        try {
            relay.start();
        } catch (IOException | RuntimeException e) {
            api.stop();
            throw e;
        }
        log("HTTP API on " + apiUrl + ", IM relay on " + imAddress);
    }

    /** Starts the server unless it runs already (in this process); returns it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server cannot start: " + e, e);
            }
        }
        return instance;
    }

    /** Stops the server if it runs; its data is gone (a later start begins empty). */
    public static synchronized void stop() {
        if (instance != null) {
            instance.relay.stop();
            instance.api.stop();
            instance = null;
            log("stopped");
        }
    }

    /** The running server, or null. */
    public static synchronized StandInServer get() {
        return instance;
    }

    /** Runs the server until the process is ended. */
    public static void main(String[] args) {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(StandInServer::stop));
    }

    /** Writes a line to the server log (standard output). */
    public static void log(String message) {
        System.out.println("[stand-in " + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + "] " + message);
    }

    /** The base URL of the HTTP API */
    public String apiUrl() {
        return apiUrl;
    }

    /** The room registry shared by the HTTP API and the IM relay */
    public Rooms rooms() {
        return rooms;
    }

    /** The valid SMS code last sent to this mobile (also written to the log), or null. */
    public String smsCode(String mobile) {
        return store.code(mobile);
    }

    /**
     * Sets the version on offer. An app whose version is older answers upgrade (1 dialog, 2 forced)
     * with content and appUrl; an equal or newer one answers upgrade 0.
     */
    public void setVersion(String version, int upgrade, String content, String appUrl) {
        store.setVersion(version, upgrade, content, appUrl);
    }

    /**
     * The tracker with this SIM number reports its location (as POST device/report does); the first
     * report makes the device. Returns its deviceId.
     */
    public String reportDevice(String phone, double latitude, double longitude) {
        return store.reportDevice(phone, latitude, longitude);
    }

    /** The bind code of the tracker with this SIM number, or null when it never reported. */
    public String deviceCode(String phone) {
        return store.deviceCode(phone);
    }

    /**
     * The tracker with this SIM number sends a voice message to its owner (as POST device/voice
     * does); false when no such tracker reported yet.
     */
    public boolean deviceVoice(String phone, int sec, byte[] audio) {
        return store.sendDeviceVoice(phone, sec, audio);
    }

    /** The feedback kept so far: mobile, content, contact, time. */
    public List<Map<String, String>> feedback() {
        return store.feedbackCopy();
    }

    /** A stored file (upload, avatar, voice) by its name, or null. */
    public byte[] file(String name) {
        return store.file(name);
    }
}
