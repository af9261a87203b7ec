/*
 * Static helpers that read and write strings in one private SharedPreferences file. A null context
 * turns every call into a no-op, and getString then returns the empty string.
 */
package camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsUtil {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("sharedPreferencesFile", Context.MODE_PRIVATE);
    }

    public static void remove(Context context, String key) {
        if (context != null) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            if (key != null && !TextUtils.isEmpty(key))
                editor.remove(key).apply();
        }
    }

    public static String getString(Context context, String key) {
        String result = "";
        if (context != null) {
            SharedPreferences prf = getPrefs(context);
            if (key != null && !TextUtils.isEmpty(key)) {
                // A missing key also yields the empty string, the same result as a null context or
                // an empty key.
                result = prf.getString(key, "");
            }
        }
        return result;
    }

    public static void putString(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences.Editor editPrf = getPrefs(context).edit();
            // A null or empty value deletes the key instead of storing an empty string, which
            // keeps getString's empty result meaning absent.
            if (value == null || TextUtils.isEmpty(value)) {
                editPrf.remove(key).apply();
            } else {
                if (key != null && !TextUtils.isEmpty(key)) {
                    editPrf.putString(key, value);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    editPrf.apply();
                }
            }
        }
    }

}
