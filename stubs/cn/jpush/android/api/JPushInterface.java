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
 * receiver/MyReceiver stores). Pushes themselves are the other broadcasts named here, sent to the
 * app by whoever plays the service (a test, for example).
 */
public class JPushInterface {

    /** Broadcast actions the service sends to the app's receiver. */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    /** Extras of those broadcasts. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static String sRegistrationId = "";

    /**
     * 注册推送：生成并保存注册 id，然后向本应用发送注册广播
     * (the id is made once per process; later calls send the same id again).
     */
    public static synchronized void init(Context context) {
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
