package app.booking;

import android.content.Context;

public class AlarmBadgeManager {

    private final String badgeCountKey = "com.calnotix.dangjib.cleaner.alarm_badge_count";
    private static AlarmBadgeManager instance;

    public final void updateBadge(Context context) {
        applyBadge(context);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. forceCreate replaces
     * whatever instance already exists.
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

    private void applyBadge(Context context){
    }
}
