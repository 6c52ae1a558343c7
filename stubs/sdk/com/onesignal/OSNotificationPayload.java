// Stand-in for OneSignal push: a notification's payload; only additionalData is used.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
