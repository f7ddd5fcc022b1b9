package com.draronex.app.antiloster;

import android.app.Application;
import android.content.Intent;

import com.draronex.app.antiloster.utils.AppContext;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import cn.jpush.android.api.JPushInterface;

import org.tigase.messenger.phone.pro.service.XMPPService;

/**
 * The application: sets the app context and the logger, registers with the push service, and
 * starts the XMPP service that MainActivity binds to.
 */
public class AntiLostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity or service, so AppContext is set before XApi's request
        // interceptor or any page calls AppContext.get.
        AppContext.init(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
        JPushInterface.init(this);
        startService(new Intent(this, XMPPService.class));
    }
}
