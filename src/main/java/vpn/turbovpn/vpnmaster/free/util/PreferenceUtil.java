/*
 * Thin static wrappers that read and write booleans and strings in a single private
 * SharedPreferences file, so every caller shares the same keys.
 */
package vpn.turbovpn.vpnmaster.free.util;

import android.content.Context;

public class PreferenceUtil {
    private static String SHARED_PREFERENCES = "vpn.turbovpn.vpnmaster.free";
    public static String IS_RATED = "IS_RATED";
    public static String SUBSCRIBE = "subscribe";
    public static String POLICY_TAG = "vpn.turbovpn.vpnmaster.freeprivacy_policy";


    /**
     * apply() writes to disk asynchronously, but reads in the same process see the new value at
     * once.
     */
    public static void setBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as false, so an unset SUBSCRIBE means not subscribed.
     */
    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * A missing key reads as an empty string, never null.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }

}
