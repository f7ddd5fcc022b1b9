package com.draronex.app.antiloster;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.draronex.app.antiloster.ui.activity.MainActivity;
import com.laojiang.retrofithttp.weight.downfilesutils.FinalDownFiles;
import com.laojiang.retrofithttp.weight.downfilesutils.action.FinalDownFileResult;
import com.laojiang.retrofithttp.weight.downfilesutils.downfiles.DownInfo;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.JPushInterface;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start command: starts the app's services as Android would,
 * opens MainActivity, and reads and drives what is on the screen (taps, typing, back).
 */
public final class Ui {

    /**
     * Class names of services already created; a repeated start request for one of them is
     * skipped.
     */
    private static final Set<String> sStarted = new HashSet<>();
    private static final List<ServiceController<? extends Service>> sServices = new ArrayList<>();
    private static ActivityController<MainActivity> sController;
    private static MainActivity sActivity;
    private static CharSequence sLastToast;

    private Ui() {
    }

    /** Starts the services the application asks for, then MainActivity. */
    public static MainActivity start() {
        // Cleared so a restart creates every service anew.
        sStarted.clear();
        sLastToast = null;
        allowPermissions();
        // the phone's speaker: every voice source plays as a short clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Android makes the manifest's content providers when the process starts; Picasso takes
        // its context from its own
        Robolectric.setupContentProvider(PicassoProvider.class, "com.draronex.app.antiloster.com.squareup.picasso");
        // Services come before the activity, so their binders are registered before MainActivity
        // binds them.
        startRequestedServices();
        // setup() takes the activity through create, start and resume to visible.
        sController = Robolectric.buildActivity(MainActivity.class).setup();
        sActivity = sController.get();
        settle();
        return sActivity;
    }

    /** Closes the activity and stops the services, as when the app's process ends. */
    public static void stop() {
        if (sController != null) {
            // Lifecycle order as on a phone: pause, then stop, then destroy.
            sController.pause().stop().destroy();
            sController = null;
        }
        for (ServiceController<? extends Service> service : sServices) {
            service.destroy();
        }
        sServices.clear();
        // Runs what the teardown posted before any next start.
        idle();
    }

    /**
     * Closes the app and opens it again as a phone does, its stored data kept (login, database,
     * settings): the application starts, then MainActivity.
     */
    public static MainActivity restart() {
        stop();
        // Robolectric ran the application's onCreate once at test start; calling it again repeats
        // the app's startup as a new process would.
        RuntimeEnvironment.getApplication().onCreate();
        return start();
    }

    public static MainActivity activity() {
        return sActivity;
    }

    /** The user has allowed what the app asks for (the system's permission dialogs). */
    private static void allowPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Grants every permission the manifest requests, so the app's permission checks pass
            // and no dialog is shown.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running service of this class, or null. */
    @SuppressWarnings("unchecked")
    public static <S extends Service> S service(Class<S> type) {
        for (ServiceController<? extends Service> service : sServices) {
            if (type.isInstance(service.get())) {
                return (S) service.get();
            }
        }
        return null;
    }

    /**
     * Services are created when asked for, and a bound service's binder is handed to whoever
     * binds it.
     */
    private static void startRequestedServices() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            // Requests without a component are skipped, as are services already started.
            if (component == null || !sStarted.add(component.getClassName())) {
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                // One start command each, with flags 0 and start id 1.
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
                sServices.add(controller);
                // Registered even when onBind answers null, so a later bind gets whatever the
                // service gave.
                shadowApp.setComponentNameAndServiceForBindService(component, controller.get().onBind(intent));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs what is due on the main thread, and starts services asked for meanwhile. */
    public static void idle() {
        // Run, start the services that work asked for, run again so their own posted work also
        // runs in this call.
        shadowOf(Looper.getMainLooper()).idle();
        startRequestedServices();
        shadowOf(Looper.getMainLooper()).idle();
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // Compared by reference: the same toast is recorded once, and the last one stays shown
        // after it disappears.
        if (toast != null && toast != sLastToast) {
            sLastToast = toast;
        }
    }

    /** Lets background work and its answers run for a short while. */
    public static void settle() {
        // Wall-clock time, since HTTP answers arrive on real threads and are posted to the main
        // looper.
        pause(600);
    }

    /**
     * The phone's clock moves on by millis (a countdown ends), then background work and its answers
     * run for up to two seconds.
     */
    public static void later(long millis) {
        // Moves the paused looper's clock so delayed posts fire, then waits real time capped at
        // two seconds: wait 30000 runs 30 s of clock and 2 s of real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pause(Math.min(millis, 2000));
    }

    public static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while, so idle runs at least once even for zero millis.
        do {
            idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits up to ten seconds for the condition, running the main thread meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that holds at the deadline still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "\n" + screen());
            }
            sleep(20);
        }
    }

    /** Waits until a view with this id name or text is on the screen. */
    public static View waitForView(String key) {
        waitFor(key, () -> find(key) != null);
        return find(key);
    }

    public static String lastToast() {
        idle();
        return sLastToast == null ? null : sLastToast.toString();
    }

    /** The windows on the screen, bottom first. */
    public static List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** The topmost shown view whose id name or text is key. */
    public static View find(String key) {
        List<View> roots = roots();
        // Topmost window first, so a dialog's view wins over the activity's view beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String key) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Last child first, as it draws on top; children before the view itself, so the
            // innermost match wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        // The whole id name or the whole text must match.
        return key.equals(idName(view)) || (view instanceof TextView && key.equals(((TextView) view).getText().toString())) ? view : null;
    }

    /**
     * Taps the view with this id name or text, or the list row or button that holds it; ID#N is
     * the Nth view (from 1) with that id name, for cells that share one id.
     */
    public static void tap(String key) {
        View view = find(key);
        int hash = key.lastIndexOf('#');
        // Used only when nothing is literally named key; hash > 0 keeps a leading '#' from
        // splitting. "item#2" is the second shown view with id item.
        if (view == null && hash > 0 && key.substring(hash + 1).matches("\\d+")) {
            List<View> same = new ArrayList<>();
            for (View root : roots()) {
                withId(root, key.substring(0, hash), same);
            }
            int n = Integer.parseInt(key.substring(hash + 1));
            // N out of range finds nothing and ends in the error below.
            view = n >= 1 && n <= same.size() ? same.get(n - 1) : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap: " + key + "\n" + screen());
        }
        tap(view);
    }

    public static void tap(View view) {
        // Climbs from the view: a list row gets an item click, otherwise the first clickable view
        // is clicked, so tapping a row's text reaches the row, while a clickable button inside a
        // row is clicked itself.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                settle();
                return;
            }
        }
        // With nothing clickable up the chain, the view is clicked anyway.
        view.performClick();
        settle();
    }

    /** The shown views with this id name, in the order the screen prints them. */
    private static void withId(View view, String id, List<View> out) {
        if (!view.isShown()) {
            return;
        }
        if (id.equals(idName(view))) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // First child first, the order screen() prints, so N counts as the printed lines do.
            for (int i = 0; i < group.getChildCount(); i++) {
                withId(group.getChildAt(i), id, out);
            }
        }
    }

    /** Taps the view with this id name in the list row that shows rowKey (e.g. a row's checkbox). */
    public static void tapIn(String rowKey, String id) {
        View row = find(rowKey);
        // Climbs to the row, the list's direct child; with no list above, row ends null.
        while (row != null && !(row.getParent() instanceof AdapterView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        // Searches only inside that row.
        View view = row == null ? null : find(row, id);
        if (view == null) {
            throw new AssertionError("nothing to tap: " + id + " in the row of " + rowKey + "\n" + screen());
        }
        tap(view);
    }

    /** Types into a text field; into a seek bar, the text is the position to drag it to. */
    public static void type(String id, String text) {
        View view = find(id);
        if (view instanceof SeekBar) {
            ((SeekBar) view).setProgress(Integer.parseInt(text));
            idle();
            return;
        }
        if (!(view instanceof EditText)) {
            throw new AssertionError("no text field " + id + "\n" + screen());
        }
        ((EditText) view).setText(text);
        idle();
    }

    /**
     * Drags a finger from the middle of the view by dx, dy pixels in small steps of the phone's
     * clock (a swipe to the side, a pull down), then lets the views settle.
     */
    public static void swipe(String key, int dx, int dy) {
        View view = find(key);
        if (view == null) {
            throw new AssertionError("nothing to swipe: " + key + "\n" + screen());
        }
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view, in window coordinates.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // view animations started by the gesture (the refresh spinner) run as the screen is drawn
        ShadowView.setUseRealViewAnimations(true);
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms of clock apart: dx 300 moves the finger to 30, 60, up to 300.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // At least 1x1, since Bitmap.createBitmap rejects a zero size.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // Views read their drawing time from mAttachInfo, so it is set to the moved clock before
        // each draw to step the animations.
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        // Sixty frames of 16 ms, about one second of clock.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(frame));
        }
        // Switched off again so later view animations are not stepped this way.
        ShadowView.setUseRealViewAnimations(false);
        settle();
    }

    /** Holds a finger on the view for this many seconds of the phone's clock (hold to speak). */
    public static void hold(String key, int seconds) {
        View view = find(key);
        if (view == null) {
            throw new AssertionError("nothing to hold: " + key + "\n" + screen());
        }
        long down = SystemClock.uptimeMillis();
        // Sent to the view itself at (1, 1), inside its bounds.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // 100 ms more than asked, so a timer set for exactly the held time fires before release: 3
        // seconds holds for 3100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    /**
     * The gallery the app opened answers with this picture file; a camera writes it where the app
     * asked (a file of the app's Pictures folder, shared through its FileProvider).
     */
    public static void pick(File picture) throws IOException {
        // Takes the request off the list, so each pick answers one request.
        ShadowActivity.IntentForResult asked = shadowOf(sActivity).getNextStartedActivityForResult();
        if (asked == null) {
            throw new AssertionError("no picture asked for\n" + screen());
        }
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An EXTRA_OUTPUT means a camera: the file goes to the app's Pictures folder under the
        // URI's last segment, and the result carries no data.
        if (output != null) {
            File dir = sActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            Files.copy(picture.toPath(), new File(dir, output.getLastPathSegment()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(sActivity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        } else {
            // A gallery answers with the file's URI as the result data.
            shadowOf(sActivity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        settle();
    }

    /**
     * The push service delivers a message to the app: the broadcast that receiver/MyReceiver
     * handles, with this extra JSON.
     */
    public static void push(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the broadcast to the app's own receivers.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        settle();
    }

    /**
     * The phone's download manager: fetches each download the app asked for and not yet fetched
     * into its destination file (FinalDownFiles), then announces it as complete.
     */
    public static void download() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Request ids are taken as 0 up to the request count.
        for (long id = 0; id < manager.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
            // a request's status is 0 until the download manager takes it
            if (request.getStatus() != 0) {
                continue;
            }
            request.setStatus(DownloadManager.STATUS_RUNNING);
            // An effectively final copy for the callback below.
            long done = id;
            new FinalDownFiles(true, app, request.getUri().toString(), request.getDestination().getPath(), new FinalDownFileResult() {
                @Override
                public void onCompleted() {
                    finish(DownloadManager.STATUS_SUCCESSFUL);
                }

                @Override
                public void onStop() {
                    finish(DownloadManager.STATUS_FAILED);
                }

                private void finish(int status) {
                    request.setStatus(status);
                    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, done));
                }
            });
            // Each download is waited for in turn, up to ten seconds; a failure ends the wait too.
            waitFor("download " + request.getUri(), () -> request.getStatus() != DownloadManager.STATUS_RUNNING);
            settle();
        }
    }

    /**
     * What the app asked the phone to open outside the app since the last call (the dialer, the
     * installer, a market, a share), one line each.
     */
    public static String opened() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> lines = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            // The app's own activities are left out.
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                continue;
            }
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            // the phone keeps the started intents newest last; this reads them newest first
            lines.add(0, "== opened: " + intent.getAction()
                    + (intent.getData() == null ? "" : " " + intent.getData())
                    + (intent.getType() == null ? "" : " type " + intent.getType())
                    + (intent.getPackage() == null ? "" : " in " + intent.getPackage())
                    + (text == null ? "" : " \"" + text.replace("\n", "\\n") + '"') + '\n');
        }
        return String.join("", lines);
    }

    /** The phone's microphone: a recording holds these bytes when it stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Public and static, so a test can set other bytes before recording.
         */
        public static byte[] sound = {35, 33, 65, 77, 82, 10, 60, 61};

        @Implementation
        @Override
        protected void stop() {
            // The shadow stops first, then the bytes replace the output file's contents.
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(sound);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The back key, sent to the topmost window. */
    public static void back() {
        List<View> roots = roots();
        // Needs at least one shown window.
        View top = roots.get(roots.size() - 1);
        // Down then up, as one key press.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Every shown view that has an id or text: class, id name and text, one per line. */
    public static String screen() {
        StringBuilder out = new StringBuilder();
        for (View root : roots()) {
            out.append("== window\n");
            dump(root, 0, out);
        }
        if (sLastToast != null) {
            out.append("== last toast: ").append(sLastToast).append('\n');
        }
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString()
                : view instanceof MapView ? markers((MapView) view)
                : view instanceof WebView ? Objects.toString(shadowOf((WebView) view).getLastLoadedUrl(), "") : "";
        // A view with neither id nor text prints nothing, yet its children still indent by its
        // depth.
        if (id != null || !text.isEmpty()) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (!text.isEmpty()) {
                // Newlines are escaped so one view stays on one line.
                out.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** The markers on a map as the screen shows them: title @ latitude,longitude. */
    private static String markers(MapView map) {
        StringBuilder out = new StringBuilder();
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            out.append(out.length() == 0 ? "" : ", ").append(marker.getTitle()).append(" @ ")
                    .append(marker.getPosition().latitude).append(',').append(marker.getPosition().longitude);
        }
        return out.toString();
    }

    /** The app's own id name of the view, or null. */
    private static String idName(View view) {
        // Only ids in the app's resource package 0x7f count; framework and unset ids have no name
        // here.
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Draws the windows on the screen, bottom first, into a PNG file. */
    public static void shot(String file) throws IOException {
        List<View> roots = roots();
        // The bottom window sets the picture's size; needs at least one shown window.
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Black where no window draws.
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            int[] location = new int[2];
            // Each window is drawn at its own position on the screen.
            root.getLocationOnScreen(location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of losing it.
            Thread.currentThread().interrupt();
        }
    }
}
