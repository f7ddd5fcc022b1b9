/*
 * Handles push broadcasts: for every intent it first logs all extras, then, if the extra JSON
 * payload has type "0", posts that payload's deviceId as a string on the RxBus under
 * "love_msg_received". It then dispatches on the intent action. A registration id is stored in
 * preferences, a tapped notification opens MainActivity with the same extras, and other actions
 * are only logged. Everything runs inside one try block, so any failure, such as a payload that is
 * not a JSON object, stops the rest of that broadcast and is only printed.
 */
package com.draronex.app.antiloster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.logger.Logger;
import com.draronex.app.antiloster.core.rxbus.Events;
import com.draronex.app.antiloster.core.rxbus.RxBus;
import com.draronex.app.antiloster.ui.activity.MainActivity;
import com.draronex.app.antiloster.utils.Kits;
import com.draronex.app.antiloster.utils.SPHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JIGUANG-Example";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle bundle = intent.getExtras();
			Logger.e("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
			// The extra payload is read before the action is checked, so the device event can fire
			// for any action that carries such a payload.
			String message = bundle.getString("cn.jpush.android.EXTRA");
			Logger.e("msg : " + message);
			// Only pushes carrying an extra JSON payload with a type are checked here
			if (!TextUtils.isEmpty(message)) {
				JsonObject payload = new JsonParser().parse(message).getAsJsonObject();
				if (payload != null && payload.has("type") && "0".equals(payload.get("type").getAsString())) {
					// A type "0" payload with no deviceId or a non-numeric one throws here and is
					// swallowed by the outer catch, so no event is posted and the action is not
					// handled.
					long deviceId = payload.get("deviceId").getAsLong();
					RxBus.getDefault().post(new Events<>("love_msg_received", String.valueOf(deviceId)));
				}
			}

			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				Logger.e("[MyReceiver] 接收Registration Id : " + regId);
				// Empty ids are not stored, which leaves any id saved earlier in place.
				if (!Kits.Empty.check(regId)) {
					SPHelper.put(context, "registration_id", regId);
				}

			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				Logger.e("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				Logger.e("[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));

			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				Logger.e("[MyReceiver] 用户点击打开了通知");
				//打开自定义的Activity
				Intent intentTemp = new Intent(context, MainActivity.class);
				intentTemp.putExtras(bundle);
				// A receiver's context is not an activity, so NEW_TASK is required to start one;
				// CLEAR_TOP brings an existing MainActivity forward by clearing the activities
				// above it.
				intentTemp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intentTemp);

			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
				Logger.d("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Logger.w("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
			} else {
				Logger.d("[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one log line per extra, reading the notification id as an int and the connection
		// flag as a boolean; the extra payload is expanded into one line per JSON key, e.g.
		// {"type":"0"} gives "key:cn.jpush.android.EXTRA, value: [type - 0]". An empty payload or
		// invalid JSON adds nothing.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else if(key.equals("cn.jpush.android.EXTRA")){
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Logger.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Logger.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.get(key));
			}
		}
		return sb.toString();
	}
}
