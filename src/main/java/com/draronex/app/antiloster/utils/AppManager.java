package com.draronex.app.antiloster.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the stack of running activities so that all of them can be finished at once.
 * Activities add themselves when created and remove themselves when destroyed.
 */
public class AppManager {

    private static final AppManager sInstance = new AppManager();

    private final Stack<Activity> mActivityStack = new Stack<>();

    public static AppManager getInstance() {
        return sInstance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        // Duplicates are not checked. removeActivity takes out only the first match.
        mActivityStack.add(activity);
    }

    /**
     * 从堆栈移除Activity（不结束它）
     */
    public void removeActivity(Activity activity) {
        mActivityStack.remove(activity);
    }

    /**
     * 结束所有Activity（从最新的开始），并清空堆栈
     */
    public void finishAllActivity() {
        while (!mActivityStack.isEmpty()) {
            // Pops from the top, so the newest activity finishes first. Activities already
            // finishing are only removed.
            Activity activity = mActivityStack.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
