/*
 * Robolectric tests sign in through AppRunner, start a game's download from its detail page and
 * follow it through the okserver DownloadManager shared by the class. That manager's DownloadInfo
 * for each package URL gives the state and target path, and the file on disk is checked against
 * PACKAGE_SIZE. A download starts with the page's download button followed by the mobile network
 * prompt, which is answered again when a paused download goes on; the partner game's page
 * downloads without it. The download manager screen is reached from the detail page, and its rows
 * are read back as AppRunner.texts lines and through the row's tv_download button.
 */
package com.quavizo.btgame.detail;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;
import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.ui.activity.CpsGameDetailActivity;
import com.quavizo.btgame.ui.activity.SplashActivity;
import com.quavizo.btgame.ui.activity.game.BTGameDetailActivity;
import com.quavizo.btgame.ui.activity.game.NewBTGameDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.quavizo.btgame.AppRunner.dialogWith;
import static com.quavizo.btgame.AppRunner.openFromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloading a game's package from its detail page, and the download manager screen that lists,
 * pauses and deletes downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** Size of the placeholder package the server stand-in serves. */
    private static final int PACKAGE_SIZE = 256 * 1024;

    /**
     * One manager serves all the tests, and downloads are looked up in it by their package URL.
     */
    private final DownloadManager downloads = DownloadService.getDownloadManager();

    @Test
    public void downloadedPackageLandsInTheDownloadFolderAndIsListed() throws Exception {
        FragmentActivity detail = signedInDetailPage();
        startDownload(detail);
        // The button reads 安装 once the download has finished. The boolean runUntil returns is
        // asserted, so the wait must end with the condition met.
        assertTrue(AppRunner.runUntil(() -> "安装".equals(AppRunner.text(detail, R.id.tv_download))));

        File file = new File(downloads.getDownloadInfo(packageUrl()).getTargetPath());
        assertEquals(new File(downloads.getTargetFolder()), file.getParentFile());
        // The whole 256 × 1024 = 262144 bytes must be on disk.
        assertEquals(PACKAGE_SIZE, file.length());
        // ISO-8859-1 maps every byte to one char, so the binary file decodes without error, and
        // only its start is compared.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1)
                .startsWith("placeholder package of game 101"));

        AppRunner.click(detail, R.id.iv_download_manager);
        assertEquals("DownloadManagerFragment", AppRunner.shownFragments(detail));
        // The list's texts show the game name, the finished speed text and the install button.
        String list = AppRunner.texts(detail.findViewById(R.id.recyclerView));
        assertTrue(list, list.contains("name: 龙城霸业"));
        assertTrue(list, list.contains("netSpeed: 下载完成"));
        assertTrue(list, list.contains("tv_download: 安装"));
    }

    @Test
    public void downloadDotShowsOnlyOnceASignedInUserHasDownloads() throws Exception {
        Activity main = AppRunner.startApp();
        // Before sign-in the download dot is gone.
        assertEquals(View.GONE, main.findViewById(R.id.view_download_tip).getVisibility());

        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity detail = openFromHome(main, "龙城霸业");
        startDownload(detail);
        assertTrue(AppRunner.runUntil(() -> "安装".equals(AppRunner.text(detail, R.id.tv_download))));
        // the next start of the app, still signed in, shows the dot
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity again = AppRunner.startNext();
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_download_tip).getVisibility());
    }

    @Test
    public void pausedDownloadKeepsItsBytesAndGoesOn() throws Exception {
        FragmentActivity detail = signedInDetailPage();
        startDownload(detail);
        AppRunner.click(detail, R.id.iv_download_manager);
        View list = detail.findViewById(R.id.recyclerView);
        // The row button reads 暂停 while the download runs, which is when it can be paused.
        assertTrue(AppRunner.runUntil(() -> "暂停".equals(rowButton(list).getText().toString())));

        rowButton(list).performClick();
        AppRunner.settle(300);
        DownloadInfo info = downloads.getDownloadInfo(packageUrl());
        assertEquals(DownloadManager.PAUSE, info.getState());
        assertTrue(AppRunner.texts(list).contains("netSpeed: 暂停中"));
        // Pausing keeps a partial file. Its size read after another 500 ms must be the same, so no
        // bytes are written while paused.
        long kept = new File(info.getTargetPath()).length();
        assertTrue(kept < PACKAGE_SIZE);
        AppRunner.settle(500);
        assertEquals(kept, new File(info.getTargetPath()).length());

        assertEquals("继续", rowButton(list).getText().toString());
        rowButton(list).performClick();
        // Going on asks about the mobile network again; then the download runs to FINISH and the
        // file reaches full size.
        continueOnMobileNetwork();
        assertTrue(AppRunner.runUntil(() -> info.getState() == DownloadManager.FINISH));
        assertEquals(PACKAGE_SIZE, new File(info.getTargetPath()).length());
    }

    @Test
    public void deletedDownloadLeavesTheListAndTheFolder() throws Exception {
        FragmentActivity detail = signedInDetailPage();
        startDownload(detail);
        assertTrue(AppRunner.runUntil(() -> "安装".equals(AppRunner.text(detail, R.id.tv_download))));
        File file = new File(downloads.getDownloadInfo(packageUrl()).getTargetPath());
        AppRunner.click(detail, R.id.iv_download_manager);
        View list = detail.findViewById(R.id.recyclerView);

        // tv_manager turns the list into edit mode, where the row button reads 删除, and deleting
        // asks for confirmation first.
        AppRunner.click(detail, R.id.tv_manager);
        assertEquals("删除", rowButton(list).getText().toString());
        rowButton(list).performClick();
        dialogWith(R.id.btn_confirm).findViewById(R.id.btn_confirm).performClick();
        AppRunner.settle(300);

        assertEquals("本地文件删除成功", AppRunner.toast());
        assertFalse(file.exists());
        // After deletion the file is gone, the manager holds no task and the empty list layout
        // shows.
        assertTrue(downloads.getAllTask().isEmpty());
        assertTrue(detail.findViewById(R.id.layout_no_data).isShown());
    }

    @Test
    public void gamePagesStartedByTheirStartMethodsDownloadToo() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        // Each detail activity is opened by its own static start method with a game id, and the
        // three pages use different ids and names.
        BTGameDetailActivity.start(main, "102");
        Activity btPage = AppRunner.startNext();
        AppRunner.runUntil(() -> "仙剑奇缘".equals(AppRunner.text(btPage, R.id.tv_game_name)));
        startDownload(btPage);
        NewBTGameDetailActivity.open(main, "103");
        Activity newBtPage = AppRunner.startNext();
        AppRunner.runUntil(() -> "三国战魂".equals(AppRunner.text(newBtPage, R.id.tv_game_name)));
        startDownload(newBtPage);
        CpsGameDetailActivity.launch(main, "1");
        Activity cpsPage = AppRunner.startNext();
        AppRunner.runUntil(() -> "热血传奇(合作版)".equals(AppRunner.text(cpsPage, R.id.tv_game_name)));
        // the partner game's page downloads without asking about the network
        AppRunner.click(cpsPage, R.id.fl_download);

        // Package URLs are baseUrl + "/apk/" + id + ".apk", and the partner page opened with id
        // "1" downloads the package named cps9001.
        for (String game : new String[]{"102", "103", "cps9001"}) {
            DownloadInfo info = downloads.getDownloadInfo(AppRunner.server().baseUrl() + "/apk/" + game + ".apk");
            assertTrue(game, AppRunner.runUntil(() -> info.getState() == DownloadManager.FINISH));
            assertEquals(PACKAGE_SIZE, new File(info.getTargetPath()).length());
        }
    }

    @Test
    public void acceleratedPackageIsOfferedAndDownloaded() throws Exception {
        Activity main = AppRunner.signedIn();
        BTGameDetailActivity.start(main, "101");
        Activity page = AppRunner.startNext();
        AppRunner.assertShowsGame("龙城霸业", page);
        // tv_download_more offers the accelerated package in a dialog, and its ll_bt_game_speed
        // entry starts that download.
        AppRunner.click(page, R.id.tv_download_more);
        View choice = dialogWith(R.id.ll_bt_game_speed).getWindow().getDecorView();
        assertEquals("龙城霸业", AppRunner.text(choice, R.id.tv_game_name_speed));

        AppRunner.click(choice, R.id.ll_bt_game_speed);
        continueOnMobileNetwork();
        // Its URL adds _jiasu to the game id: /apk/101_jiasu.apk.
        DownloadInfo info = downloads.getDownloadInfo(AppRunner.server().baseUrl() + "/apk/101_jiasu.apk");
        assertTrue(AppRunner.runUntil(() -> info.getState() == DownloadManager.FINISH));
        assertEquals(PACKAGE_SIZE, new File(info.getTargetPath()).length());
    }

    @Test
    public void downloadNeedsSignIn() throws Exception {
        Activity main = AppRunner.startApp();
        FragmentActivity detail = openFromHome(main, "龙城霸业");
        // Without a signed-in user the download button opens the login page instead, and no task
        // is created.
        AppRunner.click(detail, R.id.fl_download);

        FragmentActivity login = (FragmentActivity) AppRunner.startNext();
        assertEquals("LoginFragment", AppRunner.shownFragments(login));
        assertTrue(downloads.getAllTask().isEmpty());
    }

    private static FragmentActivity signedInDetailPage() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        return openFromHome(main, "龙城霸业");
    }

    /** Taps the page's download button and agrees to download over the mobile network. */
    private static void startDownload(Activity detail) {
        // The order matters because the prompt dialog appears only after the click.
        AppRunner.click(detail, R.id.fl_download);
        continueOnMobileNetwork();
    }

    /** The app asks before downloading on a mobile network (Robolectric's network): go on. */
    private static void continueOnMobileNetwork() {
        // dialogWith needs the prompt to be showing, and the short settle lets the download start
        // after the choice.
        dialogWith(R.id.tv_continue).findViewById(R.id.tv_continue).performClick();
        AppRunner.settle(100);
    }

    /** The download address of game 101 as the server stand-in gives it. */
    private static String packageUrl() {
        return AppRunner.server().baseUrl() + "/apk/101.apk";
    }

    /** The action button of the only row of the download list. */
    private static TextView rowButton(View list) {
        // findViewById returns the first tv_download under the list, which is the row's own button
        // only while the list holds one row.
        return (TextView) list.findViewById(R.id.tv_download);
    }
}
