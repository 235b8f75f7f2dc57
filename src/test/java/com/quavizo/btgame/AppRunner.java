package com.quavizo.btgame;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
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
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

    /**
     * Starts the edition ("market", "platform"; anything else is the normal one) from
     * SplashActivity, as {@link #startApp()}. Its build switch is set in the package's meta-data,
     * the part a build flavour plays on a device, and AppConfig reads it again: the application's
     * start read the manifest before the test could set it, and the switches are first read by
     * MainActivity.
     */
    public static Activity startApp(String edition) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putBoolean(AppConfig.MARKET_META_DATA, "market".equals(edition));
        metaData.putBoolean(AppConfig.PLATFORM_META_DATA, "platform".equals(edition));
        AppConfig.init();
        return startApp();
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

    /** Opens the quick menu (centre button), taps the shortcut labelled so and returns the screen it opens. */
    public static FragmentActivity openShortcut(Activity main, String label) {
        click(main, R.id.iv_center_button);
        clickText(shownDialog(), label);
        return (FragmentActivity) startNext();
    }

    /** Taps the view with that id and returns the screen it opens. */
    public static FragmentActivity openBy(Activity from, int id) {
        click(from, id);
        return (FragmentActivity) startNext();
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
        logIn(startNext(), username, password);
    }

    /**
     * Starts the market edition and signs in through its mine tab (its bar has no messages tab),
     * which opens LoginFragment; returns MainActivity showing the market mine page.
     */
    public static Activity marketMine(String username, String password) throws IOException {
        Activity main = startApp("market");
        click(main, R.id.tab_mine_page);
        logIn(startNext(), username, password);
        click(main, R.id.tab_mine_page);
        return main;
    }

    /** Fills in and sends the login screen; returns once the user is stored. */
    private static void logIn(Activity login, String username, String password) {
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

    // ------------------------------------------------------------------ finding what is shown

    /** The visible texts of the activity's window, as {@link #texts(View)} gives them. */
    public static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown TextView under view with exactly that text, or null. */
    public static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown TextView with exactly {@code text} that sits in a clickable view, or null. */
    public static View findInClickable(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
                if (((View) v).hasOnClickListeners()) {
                    return view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findInClickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The nearest clickable view holding {@code view}. */
    public static View clickableOf(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).hasOnClickListeners()) {
                return (View) v;
            }
        }
        throw new AssertionError("nothing clickable holds " + view);
    }

    /** Taps the shown text under root: the nearest clickable view holding it. */
    public static void clickText(View root, String text) {
        TextView label = find(root, text);
        if (label == null) {
            throw new AssertionError("no \"" + text + "\" in\n" + texts(root));
        }
        View target = label;
        while (!target.hasOnClickListeners()) {
            if (!(target.getParent() instanceof View)) {
                throw new AssertionError("\"" + text + "\" can't be tapped");
            }
            target = (View) target.getParent();
        }
        target.performClick();
        settle(300);
    }

    /** The shown view with that id under root (screens below the top one are hidden), or null. */
    public static View shownView(View root, int id) {
        if (!root.isShown()) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View view = shownView(group.getChildAt(i), id);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** The text of the shown TextView with that id, or null while there is none. */
    public static String textOf(Activity activity, int id) {
        TextView view = (TextView) shownView(activity.getWindow().getDecorView(), id);
        return view == null ? null : view.getText().toString();
    }

    /** Waits until the TextView with that id shows the text; fails with what it shows instead. */
    public static void assertShows(String expected, Activity activity, int id) {
        runUntil(() -> expected.equals(textOf(activity, id)));
        assertEquals(expected, textOf(activity, id));
    }

    /** Waits until the game page shows the game's name in its tv_game_name, and checks it. */
    public static void assertShowsGame(String name, Activity page) {
        String line = "tv_game_name: " + name + "\n";
        runUntil(() -> screen(page).contains(line));
        assertTrue(screen(page), screen(page).contains(line));
    }

    /** The shown list row of the activity's window that holds a TextView with exactly this text. */
    public static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    /** The shown list row under root that holds a TextView with exactly this text (waits for it). */
    public static View row(View root, String text) {
        runUntil(() -> findRow(root, text) != null);
        View row = findRow(root, text);
        if (row == null) {
            throw new AssertionError("no row " + text + " in\n" + texts(root));
        }
        return row;
    }

    private static View findRow(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row.getParent() instanceof RecyclerView ? row : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View row = findRow(group.getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The names of the games shown under root (their tv_game_name), in screen order. */
    public static List<String> names(View root) {
        List<String> names = new ArrayList<>();
        for (String line : texts(root).split("\n")) {
            if (line.startsWith("tv_game_name: ")) {
                names.add(line.substring("tv_game_name: ".length()));
            }
        }
        return names;
    }

    /** The content of the latest dialog. */
    public static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The shown dialog holding a view with that id. */
    public static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog with " + id);
    }

    /** The content of the latest dialog on screen that is not a loading dialog. */
    public static View shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                return dialog.getWindow().getDecorView();
            }
        }
        throw new AssertionError("no dialog shown");
    }

    // ------------------------------------------------------------------ opening screens

    /** Starts the app and signs in the sample user demo; returns MainActivity. */
    public static Activity signedIn() throws IOException {
        Activity main = startApp();
        signIn(main, "demo", "123456");
        return main;
    }

    /** Taps the button of the home page's ad dialog; returns the game page it opens. */
    public static Activity openHomeAd() {
        dialogWith(R.id.tv_ad_name).findViewById(R.id.tv_button).performClick();
        return startNext();
    }

    /** The messages tab needs a login, so it opens the login screen. */
    public static Activity openLogin(Activity main) {
        click(main, R.id.ll_tab_message);
        return startNext();
    }

    /** Clicks the home list row showing {@code name} and returns the detail page it opens. */
    public static FragmentActivity openFromHome(Activity main, String name) {
        View row = findInClickable(main.getWindow().getDecorView(), name);
        while (row != null && !row.hasOnClickListeners()) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        if (row == null) {
            throw new AssertionError("no row " + name);
        }
        row.performClick();
        FragmentActivity detail = (FragmentActivity) startNext();
        runUntil(() -> texts(detail.getWindow().getDecorView()).contains("tv_game_name: " + name));
        return detail;
    }

    /**
     * The screen the app just started, as "Activity gameid", or for a game page in
     * FragmentHolderActivity "Fragment gameid" with " type t" unless the game type is 1.
     */
    @SuppressWarnings("unchecked")
    public static String openedGame() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no screen was opened");
        }
        String screen = next.getComponent().getShortClassName();
        screen = screen.substring(screen.lastIndexOf('.') + 1);
        if (!FragmentHolderActivity.class.getSimpleName().equals(screen)) {
            return screen + " " + next.getStringExtra("gameid");
        }
        try {
            Field pending = FragmentHolderActivity.class.getDeclaredField("PENDING_FRAGMENTS");
            pending.setAccessible(true);
            Fragment fragment = ((Map<String, Fragment>) pending.get(null)).get(next.getStringExtra("fragment_key"));
            String type = fragment.getArguments().getString("game_type");
            return fragment.getClass().getSimpleName() + " " + fragment.getArguments().getString("gameid")
                    + ("1".equals(type) ? "" : " type " + type);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
