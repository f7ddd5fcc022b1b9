/*
 * Keeps one app-wide connection to the bound XMPP service and drives account login, logout and
 * group-chat joining through it. Login checks the credentials off the main thread, then writes
 * them into the system AccountManager and broadcasts an account-modified intent. Callers must bind
 * with connectXMPPService() and wait for onServiceConnected() to fill mXMPPService. Until then
 * restartConnectXmpp(), joinRoom() and joinLocalRoom() return without doing anything. Both join
 * methods use the same rule: join rooms that are not joined yet, and pass any stored last-message
 * time to the room.
 */
package com.draronex.app.antiloster.xmpp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.model.data.db.dao.GroupDao;
import com.draronex.app.antiloster.model.data.db.dao.MsgLastTimeDao;
import com.draronex.app.antiloster.model.data.entity.GroupEntity;
import com.draronex.app.antiloster.model.data.entity.LoginEntity;
import com.draronex.app.antiloster.model.data.entity.MsgLastTime;
import com.draronex.app.antiloster.model.data.entity.RoomEntity;
import com.draronex.app.antiloster.service.MessageService;
import com.draronex.app.antiloster.utils.ThreadPoolUtil;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

import org.tigase.messenger.phone.pro.account.ConnectionChecker;
import org.tigase.messenger.phone.pro.service.XMPPService;
import org.tigase.messenger.phone.pro.utils.AccountHelper;

import tigase.jaxmpp.android.Jaxmpp;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;

public class XMPPManager implements ServiceConnection {
    public static final String ACCOUNT_MODIFIED_MSG = "org.tigase.messenger.phone.pro.ACCOUNT_MODIFIED_MSG";
    public static final String KEY_ACCOUNT_NAME = "KEY_ACCOUNT_NAME";
    public static final String KEY_FORCE_DISCONNECT = "KEY_FORCE_DISCONNECT";
    public static final String KEY_PRESENCE = "presence";
    /**
     * Lazily created singleton; it holds whichever Context was passed on the first getInstance()
     * call.
     */
    private static XMPPManager sInstance;
    private Context mContext;

    /**
     * Set only in onServiceConnected() and cleared in onServiceDisconnected(), so it is null
     * before binding completes and after the service dies.
     */
    private XMPPService mXMPPService;
    private AccountManager mAccountManager;

    private XMPPManager(Context context) {
        mContext = context;

        mAccountManager = AccountManager.get(mContext.getApplicationContext());
    }

    /**
     * Double-checked creation: the lock is taken only while the instance is still null, and later
     * calls ignore their context argument.
     */
    public static XMPPManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (XMPPManager.class) {
                if (sInstance == null) {
                    sInstance = new XMPPManager(context);
                }
            }
        }
        return sInstance;
    }

    public void connectXMPPService() {
        Intent intent = new Intent(mContext, XMPPService.class);
        // Flags 0 omit BIND_AUTO_CREATE, so the binding only connects once XMPPService is running;
        // the result arrives later through onServiceConnected().
        mContext.bindService(intent, this, 0);
    }

    public void disConnectXMPPService() {
        mContext.unbindService(this);
    }

    /**
     * Binding is asynchronous, so when the service is not yet bound this starts a bind and still
     * returns null; callers must handle null.
     */
    public XMPPService getXMPPService() {
        if (mXMPPService == null) {
            connectXMPPService();
        }
        return mXMPPService;
    }

    /**
     * Runs on the shared thread pool because ConnectionChecker performs network work that must
     * stay off the main thread.
     */
    public void loginTigaseServer(final String tigaseUid, final String tigaseKey, final String hostName) {
        ThreadPoolUtil.getInstance().startTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mContext == null || mAccountManager == null) {
                        return;
                    }

                    // Checks the uid, key and host against the server before anything is stored,
                    // so failed credentials never reach the AccountManager.
                    boolean connected = new ConnectionChecker(tigaseUid, tigaseKey, hostName).check(mContext.getApplicationContext());
                    if (connected) { //账号登录成功，获取account

                        // Reuses an existing account with this uid and only replaces its password,
                        // which avoids a duplicate account for the same user.
                        Account account = AccountHelper.getAccount(mAccountManager, tigaseUid);

                        if (account == null) {
                            account = new Account(tigaseUid, "org.tigase.messenger");

                            Logger.e("XMPP Add account " + tigaseUid);
                            mAccountManager.addAccountExplicitly(account, tigaseKey, null);
                        } else {
                            Logger.e("XMPP Updating account " + tigaseUid);
                            mAccountManager.setPassword(account, tigaseKey);
                        }

                        // These user-data keys are rewritten on every successful login, so an
                        // existing account ends up with the same settings as a new one.
                        mAccountManager.setUserData(account, "nickname", "");
                        mAccountManager.setUserData(account, "hostname", "");
                        mAccountManager.setUserData(account, "resource", "TigaseMessenger");
                        mAccountManager.setUserData(account, "mActiveView", "true");

                        mAccountManager.setUserData(account, "http://tigase.org/protocol/mobile#v1#enabled", Boolean.toString(true));

                        // The broadcast carries the account name and type so that receivers can
                        // pick up the account that was just added or changed.
                        Intent intent = new Intent();
                        intent.setAction(ACCOUNT_MODIFIED_MSG);
                        intent.putExtra("authAccount", tigaseUid);
                        intent.putExtra("accountType", "org.tigase.messenger");
                        mContext.sendBroadcast(intent);
                    } else {
                        // Queues a fresh task with the same arguments, so attempts keep repeating
                        // until the check succeeds or an exception ends the chain.
                        loginTigaseServer(tigaseUid, tigaseKey, hostName);
                    }
                } catch (Exception e) {
                    Logger.e("XMPP login failed . error : " + e.getMessage());

                    e.printStackTrace();
                }
            }
        });
    }

    public void loginOutTigaseServer(String tigaseUid) {
        if (mContext == null) {
            return;
        }

        // Account removal only runs on API 22 and above, where removeAccountExplicitly exists; on
        // older devices the account stays.
        Account[] accounts = mAccountManager.getAccounts();

        for (Account account : accounts) {
            if (account.name.equals(tigaseUid) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                mAccountManager.removeAccountExplicitly(account);
            }
        }

        // The presence broadcast is sent even when no account matched, reporting presence 0 for
        // this uid.
        Intent intent = new Intent("org.tigase.messenger.phone.pro.PRESENCE_CHANGED");
        intent.putExtra("authAccount", tigaseUid);
        intent.putExtra("accountType", "org.tigase.messenger");
        intent.putExtra(KEY_PRESENCE, 0L);
        mContext.sendBroadcast(intent);
    }

    /**
     * Reconnects only an existing client that has dropped; a client that is still connected, or a
     * uid the service does not know, is left unchanged.
     */
    public void restartConnectXmpp(String tigaseUid) {
        if (mXMPPService == null || TextUtils.isEmpty(tigaseUid)) {
            return;
        }
        try {
            Jaxmpp jaxmpp = mXMPPService.getJaxmpp(tigaseUid);
            if (jaxmpp != null && !jaxmpp.isConnected()) {
                // Passes false to login, the same argument this code always uses.
                jaxmpp.login(false);
            }
        } catch (JaxmppException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no last-time records, every room that is not joined gets joined. With records present,
     * only rooms whose id equals a record's unique id are joined, and those get that last-message
     * time. For example, rooms A and B with one record {A, "5000"} join only A, with a
     * last-message date of 5000 ms.
     */
    public void joinRoom(String tigaseUid, List<RoomEntity> roomEntities, List<MsgLastTime> msgLastTimes) {
        if (mXMPPService == null || TextUtils.isEmpty(tigaseUid)) {
            return;
        }

        try {
            Jaxmpp jaxmpp = mXMPPService.getJaxmpp(tigaseUid);
            // Joining needs a live session, so a disconnected client skips all rooms rather than
            // queueing joins.
            if (jaxmpp == null || !jaxmpp.isConnected()) {
                return;
            }

            MucModule mucModule = jaxmpp.getModulesManager().getModule(MucModule.class);
            for (RoomEntity roomEntity : roomEntities) {
                Room room = mucModule.getRoom(BareJID.bareJIDInstance(roomEntity.getRoom()));
                if (msgLastTimes == null || msgLastTimes.size() == 0) {
                    if (room == null || room.getState() == Room.State.not_joined) {
                        BareJID roomJID = BareJID.bareJIDInstance(roomEntity.getRoom());
                        // The room's local part and domain come from its bare JID, and the user's
                        // uid is used as the nickname.
                        mucModule.join(roomJID.getLocalpart(), roomJID.getDomain(), tigaseUid, roomEntity.getSecret());
                    }
                    continue;
                }

                for (MsgLastTime msgLastTime : msgLastTimes) {
                    if (roomEntity.getRoom().equals(msgLastTime.getUniqueId())) {
                        // Long.valueOf throws NumberFormatException on a non-numeric time; the
                        // catch below only handles JaxmppException, so that error leaves this
                        // method.
                        long lastMessageDate = Long.valueOf(msgLastTime.getLastTime());
                        if (room == null || room.getState() == Room.State.not_joined) {
                            BareJID roomJID = BareJID.bareJIDInstance(roomEntity.getRoom());
                            // Only newly joined rooms get the last-message date; a room that is
                            // already joined keeps its own.
                            room = mucModule.join(roomJID.getLocalpart(), roomJID.getDomain(), tigaseUid, roomEntity.getSecret());
                            room.setLastMessageDate(new Date(lastMessageDate));
                        }
                    }
                }
            }
        } catch (JaxmppException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same join rule as joinRoom(), but the rooms and last times come from the local database,
     * filtered by the logged-in user's mobile number.
     */
    public void joinLocalRoom(LoginEntity loginEntity) {
        if (loginEntity == null || loginEntity.getUserEntity() == null || mXMPPService == null || TextUtils.isEmpty(loginEntity.getTiagseUid())) {
            return;
        }

        final String tigaseUid = loginEntity.getTiagseUid();
        final String owenMobile = loginEntity.getUserEntity().getMobile();
        // Runs on Schedulers.io() because it makes database queries; errors, including a bad time
        // string, only get their stack trace printed.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                Jaxmpp jaxmpp = mXMPPService.getJaxmpp(tigaseUid);
                if (jaxmpp == null || !jaxmpp.isConnected()) {
                    return;
                }

                MucModule mucModule = jaxmpp.getModulesManager().getModule(MucModule.class);
                GroupDao groupDao = AntiLostDatabase.getInstance(mContext).getGroupDao();
                MsgLastTimeDao msgLastTimeDao = AntiLostDatabase.getInstance(mContext).getMsgLastTimeDao();
                List<GroupEntity> groupEntities = groupDao.getAllGroup(owenMobile);
                List<MsgLastTime> msgLastTimes = msgLastTimeDao.getAllLastTime(owenMobile);

                for (GroupEntity group : groupEntities) {
                    Room room = mucModule.getRoom(BareJID.bareJIDInstance(group.getRoom()));
                    if (msgLastTimes == null || msgLastTimes.size() == 0) {
                        if (room == null || room.getState() == Room.State.not_joined) {
                            BareJID roomJID = BareJID.bareJIDInstance(group.getRoom());
                            mucModule.join(roomJID.getLocalpart(), roomJID.getDomain(), tigaseUid, group.getSecret());
                        }
                        continue;
                    }

                    for (MsgLastTime msgLastTime : msgLastTimes) {
                        if (group.getRoom().equals(msgLastTime.getUniqueId())) {
                            long lastMessageDate = Long.valueOf(msgLastTime.getLastTime());
                            if (room == null || room.getState() == Room.State.not_joined) {
                                BareJID roomJID = BareJID.bareJIDInstance(group.getRoom());
                                room = mucModule.join(roomJID.getLocalpart(), roomJID.getDomain(), tigaseUid, group.getSecret());
                                room.setLastMessageDate(new Date(lastMessageDate));
                            }
                        }
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, Throwable::printStackTrace);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.e("connect xmpp service success !");

        // The cast works only because XMPPService returns a LocalBinder, which requires the
        // service to run in this app's process.
        mXMPPService = ((XMPPService.LocalBinder) service).getService();
        // MessageService is started each time the binding connects, so it runs whenever the XMPP
        // service is available.
        mContext.startService(new Intent(mContext, MessageService.class));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Called when the service process goes away; the null makes the guarded methods do nothing
        // until Android reconnects the binding.
        mXMPPService = null;

        Logger.e("disConnect xmpp service success !");
    }
}
