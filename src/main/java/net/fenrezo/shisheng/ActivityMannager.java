/*
 * Keeps activities in a map keyed by tag, reached through one lazily created shared instance, so
 * that clearActivity can later finish every activity registered so far.
 */
package net.fenrezo.shisheng;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;

public class ActivityMannager {
    private HashMap<String, Activity> mapActivities;

    private static ActivityMannager instance = null;

    public ActivityMannager() {
        mapActivities = new HashMap<String, Activity>();
        mapActivities.clear();
    }

    public static ActivityMannager getInstance() {
        // Created on the first call; the constructor stays public, so instances made with new do
        // not share this map.
        if (instance == null) {
            instance = new ActivityMannager();
        }
        return instance;
    }

    public void addActivity(String strTag, Activity a) {
        // Null activities are skipped, and a repeated tag replaces the earlier activity.
        if (a != null) {
            try {
                mapActivities.put(strTag, a);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearActivity() {
        try {
            Iterator<String> iter = mapActivities.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                Activity val = mapActivities.get(key);
                if (val != null) {
                    val.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
