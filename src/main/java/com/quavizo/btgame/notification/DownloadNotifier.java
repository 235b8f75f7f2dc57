package com.quavizo.btgame.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.lzy.okserver.download.DownloadInfo;
import com.quavizo.btgame.R;
import com.quavizo.btgame.tinker.SampleApplicationLike;

/**
 * The status-bar notification of a game download: one notification per game, showing the game's
 * name and its progress.
 */
public final class DownloadNotifier {

    private static final DownloadNotifier INSTANCE = new DownloadNotifier();

    private DownloadNotifier() {
    }

    public static DownloadNotifier getInstance() {
        return INSTANCE;
    }

    /** Shows or updates the progress notification of the game's download. */
    public void showProgress(Context context, String gameId, String gameName, DownloadInfo downloadInfo) {
        int percent = (int) (downloadInfo.getProgress() * 100);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(gameName)
                .setContentText(percent + "%")
                .setProgress(100, percent, false)
                .setOngoing(percent < 100)
                .setOnlyAlertOnce(true);
        manager(context).notify(notificationId(gameId), builder.build());
    }

    /** Removes the game's download notification. */
    public void cancel(String gameId) {
        manager(SampleApplicationLike.getTApplication()).cancel(notificationId(gameId));
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification id of a game: its id's hash, so each game has its own notification. */
    private static int notificationId(String gameId) {
        return String.valueOf(gameId).hashCode();
    }
}
