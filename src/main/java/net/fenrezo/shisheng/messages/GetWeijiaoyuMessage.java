/*
 * Carries an isnew flag, false by default, a map from string key to view, lists of ids and times,
 * and a LinkedList of GetWeiJiaoYu entries, all collections created empty.
 */
package net.fenrezo.shisheng.messages;

import android.view.View;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.fenrezo.shisheng.model.GetWeiJiaoYu;

public class GetWeijiaoyuMessage {
    public boolean isnew = false;
    public HashMap<String, View> items = new HashMap<String, View>();
    public List<String> ids = new LinkedList<String>();
    public List<String> times = new LinkedList<String>();
    public LinkedList<GetWeiJiaoYu> weijiaoyus = new LinkedList<GetWeiJiaoYu>();
}
