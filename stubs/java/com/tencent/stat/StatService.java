package com.tencent.stat;

import android.content.Context;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Tencent MTA's StatService (analytics; nothing is sent): what was recorded stays in
 * memory for tests. EVENTS holds the custom events; PAGES holds "onResume ClassName" and
 * "onPause ClassName" for page tracking, the class being the given context's.
 */
public class StatService {
    public record Event(String id, Properties properties) {
    }

    public static final List<Event> EVENTS = new CopyOnWriteArrayList<>();
    public static final List<String> PAGES = new CopyOnWriteArrayList<>();

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        EVENTS.add(new Event(eventId, properties));
    }

    public static void onResume(Context context) {
        PAGES.add("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        PAGES.add("onPause " + context.getClass().getName());
    }
}
