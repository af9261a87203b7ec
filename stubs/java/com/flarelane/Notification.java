// Stand-in for the FlareLane push SDK's notification (com.flarelane:flarelane-android): the fields the app reads.
package com.flarelane;

public class Notification {
    public String url;
}
