// Stand-in for Firebase Cloud Messaging's RemoteMessage, read from the extras of a start intent:
// "title" and "body" make its notification part; a message with neither is data-only.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    public Notification getNotification() {
        if (!data.containsKey("title") && !data.containsKey("body")) {
            return null;
        }
        return new Notification();
    }

    /**
     * Only title and body; Firebase's Notification has more.
     */
    public class Notification {
        public String getTitle() {
            return data.getString("title");
        }

        public String getBody() {
            return data.getString("body");
        }
    }
}
