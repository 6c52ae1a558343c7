// Stand-in for OneSignal push: the result handed over when a notification is opened.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
