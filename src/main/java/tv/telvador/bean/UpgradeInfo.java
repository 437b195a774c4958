package tv.telvador.bean;

/**
 * 版本升级信息
 */
public class UpgradeInfo {

    /**
     * needUpdate and md5 have getters only, while the other fields can also be set. When
     * SplashActivity calls installApk, url must already hold the path of a local file, because it
     * is passed straight to File and Uri.fromFile. The version, the force flag and the description
     * are only logged there.
     */
    private boolean needUpdate;
    private String latestVersion;
    private boolean forceUpdate;
    private String description;
    private String url;
    private String md5;

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }
}
