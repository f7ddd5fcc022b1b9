package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the push service's client interface (cn.jpush.android.api.JPushInterface): called
 * members only. There is no push service here.
 * <p>
 * {@link #init(Context)} registers the app the way the service would: it makes a registration id,
 * keeps it, and sends the app the {@link #ACTION_REGISTRATION_ID} broadcast carrying it (which
 * receiver/MyReceiver stores). A push is the {@link #ACTION_MESSAGE_RECEIVED} broadcast with its
 * {@link #EXTRA_EXTRA}, sent to the app by whoever plays the service (a test, the start command).
 */
public class JPushInterface {

    /** Broadcast actions the service sends to the app's receiver. */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    /** Extras of those broadcasts. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    private static String sRegistrationId = "";

    /**
     * Registers for pushes: makes and keeps the registration id (once per process; later calls send
     * the same id again), then sends the app the registration broadcast.
     */
    public static synchronized void init(Context context) {
        // Unlike the real SDK, which gets the registration id from the push server, this stub
        // makes it locally from a random UUID.
        if (sRegistrationId.isEmpty()) {
            sRegistrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, sRegistrationId);
        context.sendBroadcast(intent);
    }

    /**
     * The registration id made by {@link #init(Context)}; empty before.
     */
    public static synchronized String getRegistrationID(Context context) {
        return sRegistrationId;
    }
}
