// Stand-in for the FlareLane push SDK (com.flarelane:flarelane-android), which no public registry serves:
// only the members the app calls. There is no push service here, so no notification is ever clicked;
// the handler is kept as the SDK keeps it.
package com.flarelane;

import android.content.Context;

public final class FlareLane {
    public interface NotificationClickedHandler {
        void onClicked(Notification notification);
    }

    static NotificationClickedHandler notificationClickedHandler;

    private FlareLane() {}

    /**
     * Does nothing here; the SDK sets up push for the project.
     */
    public static void initWithContext(Context context, String projectId, boolean requestPermissionOnLaunch) {
    }

    public static void setNotificationClickedHandler(NotificationClickedHandler handler) {
        notificationClickedHandler = handler;
    }
}
