/*
 * Routes a tapped OneSignal push: a payload with additional data opens the match-by-match activity
 * carrying that JSON as text, and one without opens the main activity.
 */
package com.ralnolin.oncefutbol.push;

import android.content.Context;
import android.content.Intent;

import com.ralnolin.oncefutbol.MainActivity;
import com.ralnolin.oncefutbol.MinutoAMinutoActivity;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class OnceNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    private final Context context;

    /**
     * Extra key for the payload; its value is JSON text from toString(), so the receiving activity
     * must parse it back.
     */
    public static final String NOTIFICATION_DATA = "notificationData";

    public OnceNotificationOpenedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult openResult) {
        JSONObject data = openResult.notification.payload.additionalData;
        Intent intent;

        if (data != null) {
            //Abrir el minuto a minuto con los datos de la notificación
            intent = new Intent(this.context, MinutoAMinutoActivity.class);
            intent.putExtra(NOTIFICATION_DATA, data.toString());
        } else {
            //open the app
            intent = new Intent(this.context, MainActivity.class);
        }

        // NEW_TASK lets a context that is not an Activity start the activity; REORDER_TO_FRONT
        // brings a running instance forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
