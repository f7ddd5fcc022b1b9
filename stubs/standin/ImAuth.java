package standin;

/**
 * Stand-in server: how the IM relay checks a login against the keys that the HTTP login issued.
 */
public interface ImAuth {

    /** true when key is the current IM key of the user with this bare JID */
    boolean check(String bareJid, String key);
}
