package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stands in for Firebase's RemoteMessage: the data payload of one push.
 */
public class RemoteMessage {

    public final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
