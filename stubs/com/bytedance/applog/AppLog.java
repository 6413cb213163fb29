// Stand-in for ByteDance AppLog (com.bytedance.applog), which no registry serves: keeps its events in memory, and its ids.
package com.bytedance.applog;

import android.util.Pair;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.json.JSONObject;

public final class AppLog {
    private static final List<Pair<String, JSONObject>> EVENTS = new ArrayList<>();
    /**
     * A new random device id is made on each process start, unlike AppLog, whose did comes from
     * device registration and is kept across launches.
     */
    private static final String DID = String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE);
    private static final String SSID = UUID.randomUUID().toString();

    private AppLog() {
    }

    public static void onEventV3(String event, JSONObject params) {
        synchronized (EVENTS) {
            EVENTS.add(new Pair<>(event, params));
        }
    }

    /** The events given so far (name, params), oldest first; what the real SDK would upload. */
    public static List<Pair<String, JSONObject>> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** No user is ever set through this SDK by the app, so the id is empty. */
    public static String getUserUniqueID() {
        return "";
    }

    /** No A/B experiments are joined, so the version list is empty. */
    public static String getAbSdkVersion() {
        return "";
    }

    public static String getSsid() {
        return SSID;
    }

    public static String getDid() {
        return DID;
    }
}
