package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's per-platform account record: the account showUser authorised, all null
 * (but the platform name) until then and after removeAccount.
 */
public class PlatformDb {
    private final String platformName;
    private String userId;
    private String userName;
    private String userIcon;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    synchronized void set(String id, String name, String icon) {
        userId = id;
        userName = name;
        userIcon = icon;
    }

    public String getPlatformNname() {
        return platformName;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getUserName() {
        return userName;
    }

    public synchronized String getUserIcon() {
        return userIcon;
    }
}
