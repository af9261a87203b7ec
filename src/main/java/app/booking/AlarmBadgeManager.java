/*
 * Sends a system broadcast that resets this app's launcher badge count to zero, naming the package
 * and its launcher activity class. A lazily created singleton is the entry point: callers get it
 * through getInstance and call updateBadge.
 */
package app.booking;

import android.content.Context;
import android.content.Intent;

public class AlarmBadgeManager {

    private final String badgeCountKey = "com.calnotix.dangjib.cleaner.alarm_badge_count";
    private static AlarmBadgeManager instance;

    public final void updateBadge(Context context) {
        applyBadge(context);
    }

    /**
     * Synchronized, so two threads making the first call concurrently cannot create two instances.
     * A true forceCreate replaces the existing instance; getInstance always passes false.
     */
    private static synchronized AlarmBadgeManager getOrCreate(boolean forceCreate) {
        if (instance == null || forceCreate) {
            instance = new AlarmBadgeManager();
        }
        return instance;
    }

    public static AlarmBadgeManager getInstance(){
        return getOrCreate(false);
    }

    /**
     * Clears the launcher icon's badge, as the main activities set it.
     */
    private void applyBadge(Context context){
        // Null when the package has no launcher activity; then the class-name extra is sent as an
        // empty string.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count_package_name", context.getPackageName())
                .putExtra("badge_count_class_name", launcher == null || launcher.getComponent() == null ? "" : launcher.getComponent().getClassName())
                .putExtra("badge_count", 0));
    }
}
