// Stand-in for OneSignal push: a received notification.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
