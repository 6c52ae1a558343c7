// Stand-in for Google Analytics: a tracker that keeps every hit it is sent, in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public synchronized void send(Map<String, String> params) {
        hits.add(new HashMap<>(params));
    }

    public synchronized List<Map<String, String>> getHits() {
        return hits;
    }
}
