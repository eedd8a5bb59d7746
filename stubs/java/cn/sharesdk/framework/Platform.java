package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import org.xutils.x;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for a ShareSDK platform (QQ, WeChat, Weibo sign-in and sharing; the service is not
 * rebuilt). showUser authorises this install's account on the platform: its user id is derived from
 * the platform name and an install id kept in the "stub_install" preferences of x.app(), its name
 * is the platform name plus "用户" and six characters of the id, and it has no icon (""). share
 * keeps the params in lastShared and completes. Results reach the listener on the main thread.
 */
public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db;
    private PlatformActionListener listener;
    /** The params of the last share(), for tests. */
    public volatile ShareParams lastShared;

    Platform(String name) {
        db = new PlatformDb(name);
    }

    /** No client app and no web page here, so authorisation is the same either way. */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.set(null, null, null);
    }

    public void showUser(String account) {
        String seed = db.getPlatformNname() + ":" + installId();
        String id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        db.set(id, db.getPlatformNname() + "用户" + id.substring(0, 6), "");
        HashMap<String, Object> user = new HashMap<>();
        user.put("id", id);
        user.put("nickname", db.getUserName());
        user.put("icon", db.getUserIcon());
        complete(ACTION_USER_INFOR, user);
    }

    public void share(ShareParams params) {
        lastShared = params;
        complete(ACTION_SHARE, new HashMap<>());
    }

    private void complete(int action, HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onComplete(this, action, res));
        }
    }

    private static synchronized String installId() {
        SharedPreferences prefs = x.app().getSharedPreferences("stub_install", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    /** What to share; the setters fill values under their field's name ("title", "text", ...). */
    public static class ShareParams {
        public final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setImageData(Bitmap imageData) {
            values.put("imageData", imageData);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }
}
