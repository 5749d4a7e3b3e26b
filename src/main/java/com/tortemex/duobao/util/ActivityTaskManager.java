package com.tortemex.duobao.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps open screens by name. Activities are held weakly, so a finished one can go.
 */
public class ActivityTaskManager {
    private static ActivityTaskManager instance;
    private final Map<String, WeakReference<Activity>> activities = new HashMap<>();

    public static synchronized ActivityTaskManager getInstance() {
        if (instance == null) {
            instance = new ActivityTaskManager();
        }
        return instance;
    }

    public void putActivity(String name, Activity activity) {
        activities.put(name, new WeakReference<Activity>(activity));
    }
}
