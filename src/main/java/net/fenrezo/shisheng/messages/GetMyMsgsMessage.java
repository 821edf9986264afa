/*
 * Holds five lists, of views, ids, urls, states and times, each created as an empty LinkedList so
 * callers can append without null checks.
 */
package net.fenrezo.shisheng.messages;

import android.view.View;

import java.util.LinkedList;
import java.util.List;

public class GetMyMsgsMessage {
    public List<View> views = new LinkedList<View>();
    public List<String> ids = new LinkedList<String>();
    public List<String> urls = new LinkedList<String>();
    public List<String> states = new LinkedList<String>();
    public List<String> times = new LinkedList<String>();
}
