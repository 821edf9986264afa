/*
 * Holds the RE_GetTaskDetail result for one task together with lists of views and
 * GetTaskDetailAnswers; both lists start empty while taskDetail starts null.
 */
package net.fenrezo.shisheng.messages;

import android.view.View;

import java.util.LinkedList;
import java.util.List;

import net.fenrezo.shisheng.model.GetTaskDetailAnswers;
import net.fenrezo.shisheng.model.re.RE_GetTaskDetail;

public class GetTaskDetailMessage {
    public List<View> items = new LinkedList<View>();
    public RE_GetTaskDetail taskDetail;
    public List<GetTaskDetailAnswers> answerses = new LinkedList<GetTaskDetailAnswers>();
}
