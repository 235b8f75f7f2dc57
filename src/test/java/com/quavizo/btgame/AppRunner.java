package com.quavizo.btgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavizo.btgame.model.UserManager;
import com.quavizo.btgame.network.ApiUrls;
import com.quavizo.btgame.server.StandInServer;
import com.quavizo.btgame.ui.activity.FragmentHolderActivity;
import com.quavizo.btgame.ui.activity.SplashActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.lzy.okgo.OkGo;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.Call;
import okhttp3.Dispatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the server stand-in, the way a user starts it: the
 * stand-in is started with the sample store, ApiUrls points at it, the launcher activity starts
 * and hands on to the next activity. Used by the start command (StartApp) and the tests.
 */
public final class AppRunner {

    private static StandInServer server;

    private AppRunner() {
    }

    /** The stand-in server of the running app. */
    public static StandInServer server() {
        return server;
    }

    /**
     * Starts a fresh stand-in server with stubs/server-data.json (stopping the last one, so each
     * run starts from the sample store) and points ApiUrls at it. What outlives one Robolectric
     * application (the app's singletons, download tasks, FileProvider's and Glide's folders) is
     * dropped, so that no login, observer or download carries over.
     */
    public static StandInServer freshServer() throws IOException {
        if (server != null) {
            server.stop();
        }
        // requests of the last test still under way would answer into this one: cancel them,
        // wait until they have ended, and let what they already posted run against the old state
        Dispatcher dispatcher = OkGo.getInstance().getOkHttpClient().dispatcher();
        dispatcher.cancelAll();
        for (int i = 0; i < 200 && dispatcher.runningCallsCount() > 0; i++) {
            pause(10);
        }
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException leftOver) {
            // a late answer of the last test that no longer finds its screen
        }
        server = StandInServer.start(new File("stubs/server-data.json"));
        ApiUrls.hostUrls = new String[]{server.baseUrl()};
        ApiUrls.apiUrl = server.baseUrl() + ApiUrls.apiPath;
        try {
            for (String name : SINGLETONS) {
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
            // FileProvider and Glide keep the folders they were set up with, while Robolectric
            // gives each test new folders
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
            Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
            diskCache.setAccessible(true);
            diskCache.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        DownloadManager downloads = DownloadService.getDownloadManager();
        for (DownloadInfo info : new ArrayList<>(downloads.getAllTask())) {
            downloads.removeTask(info.getTaskKey());
        }
        return server;
    }

    private static final String[] SINGLETONS = {
            "com.quavizo.btgame.model.UserManager", "com.quavizo.btgame.model.ConfigManager",
            "com.quavizo.btgame.model.HomeDataManager", "com.quavizo.btgame.model.EventBusManager",
            "com.quavizo.btgame.model.PayManager", "com.quavizo.btgame.model.DownloadObservable",
            "com.quavizo.btgame.model.GameMenuManager", "com.quavizo.btgame.cache.CacheManager",
            "com.quavizo.btgame.db.DbHelper"};

    /**
     * Runs the main looper, letting background requests come back, until the condition holds;
     * returns whether it held. App time goes on by up to 20 s; real time by at least 20 s, so that
     * a slow machine still gets its answers.
     */
    public static boolean runUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        for (int i = 0; ; i++) {
            if (i < 400) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            if (i >= 400 && System.currentTimeMillis() > deadline) {
                return false;
            }
            pause(5);
        }
    }

    /**
     * Lets pending work run for the given app time, then waits until no request to the server is
     * under way and lets its answer come in.
     */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pause(5);
        }
        long deadline = System.currentTimeMillis() + 10000;
        while (requestsUnderWay() && System.currentTimeMillis() < deadline) {
            pause(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a request to the server's API (not a file download) is under way. */
    private static boolean requestsUnderWay() {
        for (Call call : OkGo.getInstance().getOkHttpClient().dispatcher().runningCalls()) {
            String path = call.request().url().encodedPath();
            if (path.startsWith(ApiUrls.apiPath) || path.endsWith("/ok.txt")) {
                return true;
            }
        }
        return false;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts SplashActivity and returns the activity it hands on to, created and resumed. */
    public static Activity startApp() throws IOException {
        freshServer();
        Robolectric.buildActivity(SplashActivity.class).setup();
        return startNext();
    }

    /** Waits for the next activity the app starts and creates it. */
    public static Activity startNext() {
        Intent[] next = new Intent[1];
        if (!runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)) {
            throw new AssertionError("no activity was started");
        }
        return start(next[0]);
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle(500);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the view with that id under root and lets the app react. */
    public static void click(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        }
        view.performClick();
        settle(300);
    }

    /** Clicks the view with that id in the activity's window. */
    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    /** Types text into the EditText with that id in the activity's window. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text of the TextView with that id in the activity's window. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types text into the EditText with that id under root. */
    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The text of the TextView with that id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the screen on top of the activity's fragment stack. */
    public static View top(Activity activity) {
        View view = null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden() && f.getView() != null) {
                view = f.getView();
            }
        }
        return view;
    }

    /** Waits for the toast and checks it. */
    public static void expectToast(String expected) {
        runUntil(() -> expected.equals(toast()));
        assertEquals(expected, toast());
    }

    /** Waits until the top screen of the activity shows the text in the view, and checks it. */
    public static void expectText(Activity activity, int id, String expected) {
        runUntil(() -> expected.equals(text(top(activity), id)));
        assertEquals(expected, text(top(activity), id));
    }

    /** Waits for the SMS code the server sent to the mobile and for the app's answer to it. */
    public static String smsCode(String mobile) {
        runUntil(() -> server().sentCode(mobile) != null);
        settle(0);
        return server().sentCode(mobile);
    }

    /** The dialog of that type shown last and still showing. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        T shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                shown = type.cast(dialog);
            }
        }
        assertNotNull("no " + type.getSimpleName() + " is showing", shown);
        return shown;
    }

    /** Opens a screen the way the app does (FragmentHolderActivity) and returns its activity. */
    public static FragmentActivity open(Activity from, SupportFragment fragment) {
        FragmentHolderActivity.startFragment(from, fragment);
        return (FragmentActivity) startNext();
    }

    /**
     * Signs in through the app's own login screen: the messages tab, which needs a login, opens
     * LoginFragment, which is filled in and sent; returns once the user is stored.
     */
    public static void signIn(Activity main, String username, String password) {
        click(main, R.id.ll_tab_message);
        Activity login = startNext();
        type(login, R.id.et_account, username);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        if (!runUntil(() -> UserManager.getInstance().getUserInfo() != null)) {
            throw new AssertionError("login failed: " + ShadowToast.getTextOfLatestToast());
        }
        settle(300);
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible texts under the view, one line each: "id: text". */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(name(view)).append(": ").append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The view's id name, or its class for a view without one. */
    public static String name(View view) {
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return "#" + view.getId();
            }
        }
        return view.getClass().getSimpleName();
    }

    /**
     * The app's shown fragments, outermost first: the top visible fragment of the activity, then
     * the visible child of that one (e.g. "MainFragment > GameNewBTHomeFragment").
     */
    public static String shownFragments(FragmentActivity activity) {
        StringBuilder out = new StringBuilder();
        FragmentManager manager = activity.getSupportFragmentManager();
        while (manager != null && manager.getFragments() != null) {
            Fragment shown = null;
            for (Fragment f : manager.getFragments()) {
                if (f != null && f.isAdded() && !f.isHidden() && f.getView() != null
                        && f.getUserVisibleHint() && f.getClass().getName().startsWith("com.quavizo")) {
                    shown = f;
                }
            }
            if (shown == null) {
                break;
            }
            out.append(out.length() == 0 ? "" : " > ").append(shown.getClass().getSimpleName());
            manager = shown.getChildFragmentManager();
        }
        return out.toString();
    }
}
