package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the JPush Android SDK's JPushInterface, which Maven Central does not serve.
 * There is no push server: a custom message arrives as the broadcast below, as the SDK sends it.
 * The registration id is made once and kept, and so is the stopped state.
 */
public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static final String KEY_STOPPED = "push_stopped";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        if (getRegistrationID(context).isEmpty()) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            preferences(context).edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
    }

    public static String getRegistrationID(Context context) {
        return preferences(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static boolean isPushStopped(Context context) {
        return preferences(context).getBoolean(KEY_STOPPED, false);
    }

    public static void stopPush(Context context) {
        preferences(context).edit().putBoolean(KEY_STOPPED, true).commit();
    }

    public static void resumePush(Context context) {
        preferences(context).edit().putBoolean(KEY_STOPPED, false).commit();
    }
}
