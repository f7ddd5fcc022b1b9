package com.draronex.app.antiloster;

import android.content.Context;
import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.model.data.account.AuthPreferences;
import com.draronex.app.antiloster.model.data.db.AntiLostDatabase;
import com.draronex.app.antiloster.utils.AppUtil;
import com.draronex.app.antiloster.utils.SPHelper;
import com.draronex.app.antiloster.xmpp.XMPPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;

import standin.StandInServer;

/**
 * Base of the tests that run the app: a fresh stand-in server, and the app's singletons made
 * again for this test's application, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * A new server for each test.
     */
    protected StandInServer server;

    @Before
    public void startApp() throws Exception {
        // Any server left running by an earlier test is stopped before a new one starts.
        StandInServer.stop();
        server = StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        set(XMPPManager.class, null, "sInstance", null);
        set(AntiLostDatabase.class, null, "instance", null);
        set(AccountManager.class, AccountManager.INSTANCE, "mContext", context);
        set(AccountManager.class, AccountManager.INSTANCE, "mAuthPreferences", new AuthPreferences(context));
        // FileProvider keeps its roots (the files folders of the first test) for the process
        set(FileProvider.class, null, "sCache", new HashMap<>());
    }

    @After
    public void stopApp() {
        // The app is stopped after every test so the next test starts with no activity.
        Ui.stop();
    }

    /** Opens the app as after the guide pages were seen once. */
    protected void openApp() {
        Context context = RuntimeEnvironment.getApplication();
        // Storing the current version name under version marks the guide pages as already seen.
        SPHelper.put(context, "version", AppUtil.getVersionName(context), "version_file_name");
        Ui.start();
    }

    /** A user registered on the server, logged in through the login page; the main page shows. */
    protected Peer signIn(String mobile) throws Exception {
        // Every user is registered with the same password, secret123.
        Peer user = Peer.register(mobile, "secret123");
        openApp();
        Ui.type("edit_phone", mobile);
        Ui.type("edit_pwd", "secret123");
        Ui.tap("btn_login");
        Ui.waitForView("tv_tab_mime");
        return user;
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed because these fields are private.
        field.setAccessible(true);
        field.set(target, value);
    }
}
