package com.quavizo.btgame.model.download;

/**
 * The game behind a download task. CacheManager keeps one per okserver DownloadInfo, under the
 * task key (the download url), so the download screens can show the game's name and icon and
 * tell whether the finished APK is already installed (packageName, or extLink for CPS games).
 */
public class DownloadTaskBean {

    private String gameId;
    private String gameName;
    private String gameIcon;
    private String gameType;
    private String downloadUrl;
    private String packageName;
    /** The platform account name, shown after the game name. */
    private String platName;
    private String cid;
    /** For CPS games: the package name of the installed APK. */
    private String extLink;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPlatName() {
        return platName;
    }

    public void setPlatName(String platName) {
        this.platName = platName;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getExtLink() {
        return extLink;
    }

    public void setExtLink(String extLink) {
        this.extLink = extLink;
    }
}
