/*
 * Holds a map from string key to view plus ordered lists of ids and times, each created empty so
 * callers can add at once.
 */
package net.fenrezo.shisheng.messages;

import android.view.View;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class GetHomeworkMessage {
    public HashMap<String, View> items = new HashMap<String, View>();
    public List<String> ids = new LinkedList<String>();
    public List<String> times = new LinkedList<String>();
}
