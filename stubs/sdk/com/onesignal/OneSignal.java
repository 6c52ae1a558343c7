// Stand-in for OneSignal push: keeps the opened handler and the device's tags locally.
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;

public class OneSignal {
    private static NotificationOpenedHandler openedHandler;
    private static final JSONObject tags = new JSONObject();

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public static Builder startInit(Context context) {
        // The context is ignored and nothing registers with OneSignal; init() only stores the
        // opened handler.
        return new Builder();
    }

    public static void getTags(GetTagsHandler handler) {
        JSONObject copia;
        synchronized (tags) {
            try {
                copia = new JSONObject(tags.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        // Answers at once, on the caller's thread, from a copy of the local tags rather than from
        // OneSignal's servers.
        handler.tagsAvailable(copia);
    }

    public static void sendTags(JSONObject keyValues) {
        synchronized (tags) {
            Iterator<String> keys = keyValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    tags.put(key, keyValues.get(key));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void deleteTags(Collection<String> keys) {
        synchronized (tags) {
            for (String key : keys) {
                tags.remove(key);
            }
        }
    }

    /** Stands in for the user opening a push notification carrying additionalData (null allowed). */
    public static void handleNotificationOpened(JSONObject additionalData) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = additionalData;
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        if (openedHandler != null) {
            openedHandler.notificationOpened(result);
        }
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
