package org.tigase.messenger.phone.pro.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import org.tigase.messenger.jaxmpp.android.chat.AndroidChatManager;
import org.tigase.messenger.jaxmpp.android.chat.ChatProvider;
import org.tigase.messenger.phone.pro.utils.AccountHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;

/**
 * Replacement of the outside messenger service: called members only.
 * Keeps one Jaxmpp per account name (an android account of type org.tigase.messenger: name = the user's
 * bare JID, password = IM key, user data "resource"); getJaxmpp makes it on first use. It connects an
 * account when the app broadcasts ACCOUNT_MODIFIED_MSG and disconnects it on PRESENCE_CHANGED with
 * presence 0; it does not connect by itself at start. Whatever host the app names, it connects to the IM
 * relay at System property antiloster.im.address (default 127.0.0.1:8722). One-to-one chats are kept in
 * memory through the app's AndroidChatManager.
 */
public class XMPPService extends Service {

    private static final String TAG = "XMPPService";
    private static final String ACCOUNT_MODIFIED_MSG = "org.tigase.messenger.phone.pro.ACCOUNT_MODIFIED_MSG";
    private static final String PRESENCE_CHANGED = "org.tigase.messenger.phone.pro.PRESENCE_CHANGED";

    /** Binder of a service in the same process. */
    public class LocalBinder extends Binder {

        public XMPPService getService() {
            return XMPPService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final Map<String, Jaxmpp> mJaxmpps = new HashMap<>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String accountName = intent.getStringExtra("authAccount");
            if (TextUtils.isEmpty(accountName)) {
                return;
            }
            if (ACCOUNT_MODIFIED_MSG.equals(intent.getAction())) {
                connect(accountName);
            } else if (PRESENCE_CHANGED.equals(intent.getAction()) && intent.getLongExtra("presence", -1L) == 0L) {
                Jaxmpp jaxmpp;
                synchronized (mJaxmpps) {
                    jaxmpp = mJaxmpps.get(accountName);
                }
                if (jaxmpp != null) {
                    jaxmpp.disconnect();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACCOUNT_MODIFIED_MSG);
        filter.addAction(PRESENCE_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        synchronized (mJaxmpps) {
            for (Jaxmpp jaxmpp : mJaxmpps.values()) {
                jaxmpp.disconnect();
            }
        }
        super.onDestroy();
    }

    /**
     * The connection of this account, made (not connected) on first use; null only for an empty name.
     */
    public Jaxmpp getJaxmpp(String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return null;
        }
        synchronized (mJaxmpps) {
            Jaxmpp jaxmpp = mJaxmpps.get(accountName);
            if (jaxmpp == null) {
                jaxmpp = new Jaxmpp();
                jaxmpp.getModulesManager().register(new MessageModule(new AndroidChatManager(new MemoryChatProvider())));
                configure(jaxmpp, accountName);
                mJaxmpps.put(accountName, jaxmpp);
            }
            return jaxmpp;
        }
    }

    /** Reads the account's key and resource into the connection; false when there is no such account. */
    private boolean configure(Jaxmpp jaxmpp, String accountName) {
        AccountManager accountManager = AccountManager.get(this);
        Account account = AccountHelper.getAccount(accountManager, accountName);
        if (account == null) {
            return false;
        }
        String resource = accountManager.getUserData(account, "resource");
        jaxmpp.configure(accountName, accountManager.getPassword(account),
                TextUtils.isEmpty(resource) ? "TigaseMessenger" : resource,
                System.getProperty("antiloster.im.address", "127.0.0.1:8722"));
        return true;
    }

    private void connect(String accountName) {
        Jaxmpp jaxmpp = getJaxmpp(accountName);
        if (!configure(jaxmpp, accountName)) {
            return;
        }
        jaxmpp.disconnect();
        try {
            jaxmpp.login(false);
        } catch (JaxmppException e) {
            Log.e(TAG, "login of " + accountName + " failed", e);
        }
    }

    /** Keeps the one-to-one chats of one connection in memory. */
    private static class MemoryChatProvider implements ChatProvider {

        private static final String[] COLUMNS = {"_id", "jid", "thread_id", "resource"};

        private final List<Object[]> mRows = new ArrayList<>();
        private long mLastId;

        @Override
        public synchronized boolean close(SessionObject sessionObject, long chatId) {
            for (Object[] row : mRows) {
                if ((Long) row[0] == chatId) {
                    return mRows.remove(row);
                }
            }
            return false;
        }

        @Override
        public synchronized long createChat(SessionObject sessionObject, JID jid, String threadId) {
            mRows.add(new Object[]{++mLastId, jid.getBareJid().toString(), threadId, jid.getResource()});
            return mLastId;
        }

        @Override
        public synchronized Cursor getChat(SessionObject sessionObject, JID jid, String threadId) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : mRows) {
                if (row[1].equals(jid.getBareJid().toString()) && TextUtils.equals((String) row[2], threadId)) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public synchronized Cursor getChat(SessionObject sessionObject, long chatId) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : mRows) {
                if ((Long) row[0] == chatId) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public synchronized Cursor getChats(SessionObject sessionObject) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : mRows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public synchronized boolean isChatOpenFor(SessionObject sessionObject, BareJID jid) {
            for (Object[] row : mRows) {
                if (row[1].equals(jid.toString())) {
                    return true;
                }
            }
            return false;
        }
    }
}
