/*
 * Robolectric tests of three settings screens: 更多设置 behind the user center, the market edition's
 * 设置管理, and the developer options hidden behind the account row. openMoreSettings and the
 * AppRunner helpers reach each screen. deadHost supplies a port where nothing listens, and
 * writeBytes puts files of a known size into the cache folders. The node tests overwrite the
 * static ApiUrls.hostUrls and apiUrl, then read back which host the app chose. The update test
 * lowers the installed versionCode so that the server's build looks newer. Background work such as
 * the download, the host probes and the cache deletion is awaited with runUntil, which polls,
 * rather than with a fixed wait.
 */
package com.quavizo.btgame.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.glide.GlideModuleConfig;
import com.quavizo.btgame.network.ApiUrls;
import com.quavizo.btgame.utils.common.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens: 更多设置 (version check and update download, node switch, cache) reached
 * from the user center, 设置管理 (node check, image cache) reached from the market edition's mine
 * page, and the developer options behind the account row of the profile page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Mine tab, its menu icon (the user center), then 更多设置. */
    private static FragmentActivity openMoreSettings(Activity main) {
        // The menu icon lives on the mine tab, so the tab is opened and given time to load first.
        AppRunner.click(main, R.id.tab_mine_page);
        AppRunner.settle(500);
        AppRunner.click(main, R.id.iv_mine_menu);
        // The menu icon starts a new activity, and 更多设置 replaces that activity's content, so the
        // same activity is returned.
        FragmentActivity center = (FragmentActivity) AppRunner.startNext();
        AppRunner.click(center, R.id.fl_more_setting);
        return center;
    }

    /** An address on this machine where nothing listens. */
    private static String deadHost() throws IOException {
        // Port 0 lets the system choose a free port; the socket closes on return, so nothing is
        // left listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    private static void writeBytes(File file, int count) throws IOException {
        // Creates missing parent folders, such as old/ under the cache dir; the result is ignored
        // because the folder may already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes count zero bytes, so the file's size is exactly count: 3 * 1024 reads as 3K
            // on the settings screen.
            out.write(new byte[count]);
        }
    }

    /**
     * First the installed build matches the server's version; then versionCode is set to 0 so that
     * the server's build is newer, the update dialog appears and the package downloads.
     */
    @Test
    public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity settings = openMoreSettings(main);
        // The version row shows the installed version name.
        assertEquals("v1.0", AppRunner.text(settings, R.id.tv_version));

        // the installed build is the server's version
        AppRunner.click(settings, R.id.ll_check_update);
        AppRunner.settle(500);
        assertEquals("已是最新版本", AppRunner.toast());

        // an older build is installed
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(main.getPackageName()).versionCode = 0;
        // The same check runs again, now with versionCode lowered to 0.
        AppRunner.click(settings, R.id.ll_check_update);
        AppRunner.settle(500);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // The dialog shows the server's release notes line by line.
        assertEquals("1. 优化游戏详情页\n2. 修复已知问题", ((android.widget.TextView) update.findViewById(R.id.tv_update_message)).getText().toString());
        assertTrue(update.findViewById(R.id.btn_cancel).isShown());

        // Clicking update starts the download; the install AlertDialog appears only once the
        // download finishes, so runUntil polls for it.
        AppRunner.click(update.getWindow().getDecorView(), R.id.btn_update);
        assertTrue(AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(update.isShowing());

        // The download flag and the file path are read back from the app's general settings file,
        // under its file name.
        SettingsStore store = new SettingsStore(settings, "BTGame_GeneralSettings");
        assertTrue(store.getBoolean("isDownLoadApk"));
        File apk = new File(store.getString("downLoadApkPath"));
        // The saved file holds exactly the body that the test server returned.
        assertEquals("BTGame update package (placeholder served by the stand-in)",
                new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

        // Confirming starts an ACTION_VIEW intent with the package-archive MIME type, which is how
        // an APK is handed to the system installer.
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle(200);
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    /**
     * With only an unreachable host in the list, the node switch ends with a network-error toast
     * and leaves apiUrl as it was.
     */
    @Test
    public void nodeSwitchFailsWhenNoHostAnswers() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity settings = openMoreSettings(main);
        // Kept to prove that the failed switch did not change the active URL.
        String current = ApiUrls.apiUrl;

        ApiUrls.hostUrls = new String[]{deadHost()};
        AppRunner.click(settings, R.id.ll_switch_node);

        // The switch runs in the background, so the test polls for the toast.
        assertTrue(AppRunner.runUntil(() -> "网络异常，请稍后再试".equals(AppRunner.toast())));
        assertEquals(current, ApiUrls.apiUrl);
    }

    /**
     * A 3 KB file in the cache dir shows as 3K; clearing deletes it and the row then reads 0K.
     */
    @Test
    public void moreSettingsClearsTheCacheFolders() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        File cached = new File(main.getCacheDir(), "old/page.tmp");
        writeBytes(cached, 3 * 1024);
        FragmentActivity settings = openMoreSettings(main);
        // 3K, plus the journal of Glide's disk cache once Glide has opened it
        assertTrue(AppRunner.text(settings, R.id.tv_cache).matches("3(\\.0\\d)?K"));

        // Clearing asks for confirmation first; the positive button confirms.
        AppRunner.click(settings, R.id.ll_clear_cache);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle(200);

        assertEquals("清理缓存成功", AppRunner.toast());
        assertEquals("0K", AppRunner.text(settings, R.id.tv_cache));
        // The file itself is deleted, not only the size shown on screen.
        assertFalse(cached.exists());
    }

    /**
     * Market edition: the node check tries the hosts in list order and moves to the first one that
     * answers. With the dead host first and the test server second, apiUrl ends as the live base
     * URL plus apiPath.
     */
    @Test
    public void nodeCheckMovesToTheFirstHostThatAnswers() throws Exception {
        Activity main = AppRunner.marketMine("demo", "123456");
        FragmentActivity settings = AppRunner.openBy(main, R.id.ll_settings);
        String live = AppRunner.server().baseUrl();
        String dead = deadHost();

        ApiUrls.hostUrls = new String[]{dead, live};
        // apiUrl starts on the dead host so that the move to the live one can be seen.
        ApiUrls.apiUrl = dead + ApiUrls.apiPath;
        AppRunner.click(settings, R.id.tv_node);

        String expected = live + ApiUrls.apiPath;
        // Polled because the host probes run in the background; the null check comes before
        // startsWith because no toast may be shown yet.
        assertTrue(AppRunner.runUntil(() -> AppRunner.toast() != null && AppRunner.toast().startsWith("节点连接成功")));
        assertEquals("节点连接成功\n当前节点为：" + expected, AppRunner.toast());
        assertEquals(expected, ApiUrls.apiUrl);
        // The node row shows the new URL too.
        assertEquals(expected, AppRunner.text(settings, R.id.tv_node));
    }

    /**
     * 2048 bytes in Glide's disk cache folder read as 2.0KB on this screen. After clearing, the
     * row reads 0.0B at once while the file goes later, so the test polls for its removal.
     */
    @Test
    public void settingManagerClearsTheImageCache() throws Exception {
        Activity main = AppRunner.marketMine("demo", "123456");
        File diskCache = GlideModuleConfig.getDiskCacheDir(main);
        writeBytes(new File(diskCache, "picture.0"), 2048);
        FragmentActivity settings = AppRunner.openBy(main, R.id.ll_settings);
        assertEquals("2.0KB", AppRunner.text(settings, R.id.tv_cache));

        AppRunner.click(settings, R.id.tv_cache);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle(200);

        assertEquals("清理缓存成功", AppRunner.toast());
        assertEquals("0.0B", AppRunner.text(settings, R.id.tv_cache));
        assertTrue("the cached picture is gone",
                AppRunner.runUntil(() -> !new File(diskCache, "picture.0").exists()));
    }

    /**
     * Seven quick taps on the account row open the developer options. Six taps are not enough, and
     * a seventh tap two seconds later does not complete the set, so older taps stop counting.
     */
    @Test
    public void sevenQuickTapsOnTheAccountOpenDeveloperOptions() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        AppRunner.click(main, R.id.tab_mine_page);
        AppRunner.settle(500);
        AppRunner.click(main, R.id.iv_mine_menu);
        FragmentActivity center = (FragmentActivity) AppRunner.startNext();
        // Opens the profile page, where the account row lives.
        AppRunner.click(center, R.id.fl_account_setting);

        // six taps are not enough
        for (int i = 0; i < 6; i++) {
            center.findViewById(R.id.ll_user_account).performClick();
        }
        AppRunner.settle(300);
        assertEquals("PersonalFragment", AppRunner.shownFragments(center));
        // a seventh tap, two seconds later: the first six are too old
        AppRunner.settle(2000);
        center.findViewById(R.id.ll_user_account).performClick();
        AppRunner.settle(300);
        assertEquals("PersonalFragment", AppRunner.shownFragments(center));

        // Six taps right after the lone seventh one: together with it they make seven recent taps,
        // which opens the options.
        for (int i = 0; i < 6; i++) {
            center.findViewById(R.id.ll_user_account).performClick();
        }
        AppRunner.settle(300);
        assertEquals("DeveloperOptionsFragment", AppRunner.shownFragments(center));
        assertEquals("您已进入开发者中心", AppRunner.toast());

        // Each button fills its own text row: the network line shows the current apiUrl and the
        // application id shows the package name.
        AppRunner.click(center, R.id.btn_network_line);
        AppRunner.click(center, R.id.btn_application_id);
        assertEquals(ApiUrls.apiUrl, AppRunner.text(center, R.id.tv_network_line));
        assertEquals("com.quavizo.btgame", AppRunner.text(center, R.id.tv_application_id));
        AppRunner.click(center, R.id.btn_hotfix_id);
        assertEquals("现在使用bugly热更新了......", AppRunner.toast());
    }
}
