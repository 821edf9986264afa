/*
 * Pairs a list of views with a list of GetQuans items, both created empty.
 */
package net.fenrezo.shisheng.messages;

import android.view.View;

import java.util.LinkedList;
import java.util.List;

import net.fenrezo.shisheng.model.GetQuans;

public class GetQuansMessage {
    public List<View> views = new LinkedList<View>();
    public List<GetQuans> items = new LinkedList<GetQuans>();
}
