package tigase.jaxmpp.core.client;

import java.util.ArrayList;
import java.util.List;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * Replacement of the outside IM client library: called members only.
 * The modules of one connection; a received stanza goes to the first module that handles it.
 */
public class XmppModulesManager {

    private final Context context;
    private final List<XmppModule> modules = new ArrayList<>();

    XmppModulesManager(Context context) {
        this.context = context;
    }

    /** Adds the module, replacing a registered module of the same class. */
    public synchronized <T extends XmppModule> T register(T module) {
        XmppModule old = getModule(module.getClass());
        if (old != null) {
            modules.remove(old);
        }
        module.attach(context);
        modules.add(module);
        return module;
    }

    /** null when no module of this class is registered */
    public synchronized <T extends XmppModule> T getModule(Class<T> type) {
        for (XmppModule module : modules) {
            if (module.getClass() == type) {
                return type.cast(module);
            }
        }
        return null;
    }

    void process(Stanza stanza) throws JaxmppException {
        for (XmppModule module : snapshot()) {
            if (module.process(stanza)) {
                return;
            }
        }
    }

    void disconnected() {
        for (XmppModule module : snapshot()) {
            module.onDisconnected();
        }
    }

    private synchronized List<XmppModule> snapshot() {
        return new ArrayList<>(modules);
    }
}
