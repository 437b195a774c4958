/*
 * Holds four operator account values read from a device content provider and serves them by key.
 * init starts a background thread that queries the provider and stores each recognised name/value
 * row in static volatile fields, and getParameter reads those fields from any thread. Until the
 * query finishes, or if it fails, every value stays "unknown".
 */
package tv.telvador.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class OperatorUtils {

    private static final String TAG = "OperatorUtils";

    private static volatile OperatorUtils sOperatorUtils;

    private static String uri = "content://stbauthinfo/authentication";

    private static volatile String userId = "unknown";
    private static volatile String token = "unknown";
    private static volatile String epgSever = "unknown";
    private static volatile String platform = "unknown";

    private OperatorUtils() {

    }

    /**
     * Lazily creates the single instance with double-checked locking; the volatile field lets
     * other threads see a fully built object.
     */
    public static OperatorUtils getInstance() {
        if (sOperatorUtils == null) {
            synchronized (OperatorUtils.class) {
                if (sOperatorUtils == null) {
                    sOperatorUtils = new OperatorUtils();
                }
            }
        }
        return sOperatorUtils;
    }

    /**
     * A null context makes the thread do nothing, which leaves every value at its default.
     */
    public void init(final Context context) {
        new Thread() {
            @Override
            public void run() {
                getConfig(context, uri);
            }
        }.start();
    }

    private void getConfig(Context context, String uri) {
        if (context != null) {
            try {
                final String USER_TOKEN = "user_token";
                final String USER_ID = "username";
                final String EPG_SERVER = "epg_server";
                final String PLATFORM = "platform";
                ContentResolver res = context.getContentResolver();
                Cursor c = res.query(Uri.parse(uri), null, null, null, null);
                if (c != null) {
                    // Rows are name/value pairs, and unknown names are ignored. A repeated name
                    // keeps the last row's value, which may be null if the provider stores null.
                    while (c.moveToNext()) {
                        String name = c.getString(c.getColumnIndex("name"));
                        String value = c.getString(c.getColumnIndex("value"));
                        if (USER_ID.equals(name)) {
                            userId = value;
                        } else if (USER_TOKEN.equals(name)) {
                            token = value;
                        } else if (EPG_SERVER.equals(name)) {
                            epgSever = value;
                        } else if (PLATFORM.equals(name)) {
                            platform = value;
                        }
                    }
                    c.close();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }


    /**
     * 通过唯一键，来获取用户的信息
     */
    public static String getParameter(String uniqueKey) {
        // The lookup keys differ from the provider names: "userID" returns the "username" row,
        // "token" the "user_token" row and "epgSever" the "epg_server" row. These locals shadow
        // the fields, which is why the reads below are class-qualified.
        String userid = "userID";
        String token = "token";
        String epgSever = "epgSever";
        String platform = "platform";
        if (userid.equals(uniqueKey)) {
            return OperatorUtils.userId;
        } else if (token.equals(uniqueKey)) {
            return OperatorUtils.token;
        } else if (epgSever.equals(uniqueKey)) {
            return OperatorUtils.epgSever;
        } else if (platform.equals(uniqueKey)) {
            return OperatorUtils.platform;
        } else {
            return "unknown";
        }
    }


}
