package com.draronex.app.antiloster;

import com.draronex.app.antiloster.model.data.account.AccountManager;
import com.draronex.app.antiloster.utils.SPHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Account jobs: log in, register, reset the password, the session, log out.
 */
public class AccountTest extends AppTest {

    /** J03, J07: the login page logs in; the session and the login data are kept. */
    @Test
    public void logIn() throws Exception {
        signIn("13800000011");
        assertFalse(SPHelper.get(RuntimeEnvironment.getApplication(), "user_cookie", "").toString().isEmpty());
        assertEquals("13800000011", AccountManager.INSTANCE.getLoginData().getUserEntity().getMobile());
    }
}
