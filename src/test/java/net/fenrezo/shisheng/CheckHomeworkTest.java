/*
 * Exercises the teacher checking homework against the stub server. The teacher assigns a photo
 * task to both classes through the UI. A parent's answer is handed in by calling BlockUploadHelper
 * and the API directly. The teacher then uses the task detail and the check screen to see who
 * finished, send reminders, comment, like and delete. Parents' views are checked afterwards
 * through their inbox and detail screen, and answers and inbox read the server to confirm each
 * action.
 */
package net.fenrezo.shisheng;

import static net.fenrezo.shisheng.AssignHomeworkTest.awaitStartedOf;
import static net.fenrezo.shisheng.AssignHomeworkTest.chooseClasses;
import static net.fenrezo.shisheng.AssignHomeworkTest.firstTask;
import static net.fenrezo.shisheng.AssignHomeworkTest.newHomework;
import static net.fenrezo.shisheng.AssignHomeworkTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.shisheng.Activity.Homework.HomeworkCheckActivity;
import net.fenrezo.shisheng.Activity.Homework.HomeworkDetailV2Activity;
import net.fenrezo.shisheng.Activity.Homework.NewHomeworkActivity;
import net.fenrezo.shisheng.Activity.Notify.Notify_ParentActivity;
import net.fenrezo.shisheng.Activity.Preview.PhotoPlayActivity;
import net.fenrezo.shisheng.BlockUpload.BlockUploadHelper;
import net.fenrezo.shisheng.model.GetMyMsgs;
import net.fenrezo.shisheng.model.Usertasks;
import net.fenrezo.shisheng.utils.API;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job: check homework (teacher). */
public class CheckHomeworkTest extends AppTestBase {

    /** The teacher sets a photo task for both classes through the app; returns the main screen. */
    private Activity teacherWithTask(String content) {
        Activity teacher = login("teacher1", "123456");
        NewHomeworkActivity nh = newHomework(teacher, R.id.btn_photo_home);
        ((TextView) nh.findViewById(R.id.homework_text)).setText(content);
        // Both classes are ticked, so the check screen counts two students. A photo task with no
        // attachment starts no upload screen.
        chooseClasses(nh, "三年级1班", "三年级2班");
        await(nh::isFinishing);
        return teacher;
    }

    /** A parent's answer as the app hands it in: block upload, then SetUserTaskFileKey. */
    private static void handIn(String taskId, String uid, File f) throws Exception {
        BlockUploadHelper h = new BlockUploadHelper();
        // Each step asserts its success value: isExist, then init, then one put per block index
        // from 0 to getBlocks()-1, then complete.
        assertEquals("0", h.isExist(f).getStatus());
        assertTrue(h.init(f));
        for (long i = 0; i < h.getBlocks(); i++) assertEquals("true", h.put(f, i).getStatus());
        assertTrue(h.complete());
        // The file key comes from complete's JSON, so complete must succeed before this record is
        // built.
        JSONObject file = new JSONObject().put("filename", f.getName()).put("filekey", h.getComplete_json().getFileKey())
                .put("filesize", f.length()).put("fileextension", "jpg").put("filetype", "21");
        // The first argument joins a fixed id, the task id and the parent's uid with "|", and a
        // state of "1" is expected back.
        assertEquals("1", API.getInstance().setUserTaskFileKey("20001|" + taskId + "|" + uid,
                new JSONArray().put(file).toString()).getState());
    }

    /** Opens the task from the main screen's homework list and waits for its answers. */
    private static HomeworkDetailV2Activity openTask(Activity main, String content, int users) {
        click(firstTask(main, content));
        HomeworkDetailV2Activity d = open(awaitStartedOf(main, HomeworkDetailV2Activity.class));
        // Waits for the participant count, so the answers have loaded; for example, users = 1
        // waits for "1人参与".
        await(() -> text(d, R.id.users_num).equals(users + "人参与"));
        return d;
    }

    /** The first answer row of the first student in the detail's list. */
    private static View firstAnswer(HomeworkDetailV2Activity d) {
        LinearLayout items = d.findViewById(R.id.items);
        // This takes the first student row's answers container and the first answer row inside it.
        return ((LinearLayout) items.getChildAt(0).findViewById(R.id.answers)).getChildAt(0);
    }

    private static void comment(HomeworkDetailV2Activity d, View answer, String text) {
        click(answer.findViewById(R.id.btn_dianping));
        // Pressing 点评 must reveal the send bar before any text is typed.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_send).getVisibility());
        ((TextView) d.findViewById(R.id.text)).setText(text);
        // Resetting first makes awaitToast see this comment's toast, not "点评成功" left over from an
        // earlier comment in the same test.
        ShadowToast.reset();
        click(byText(d.findViewById(R.id.ll_send), "发送"));
        awaitToast("点评成功");
    }

    private static List<String> texts(View v, List<String> out) {
        // Only each TextView's own visibility is checked, not its ancestors'. The traversal is
        // depth-first, in layout order.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static List<GetMyMsgs> inbox(String uid) {
        return API.getInstance().getGetMyMsgs(uid, "10", "0").getMsgs();
    }

    private static List<Usertasks> answers(String taskId) {
        // Reads the task's answers from the server, so likes, comments and deletions can be
        // confirmed apart from the UI.
        return API.getInstance().getUserTaskList("20001", taskId, "20001").getUsertasks();
    }

    /** Logs the parent in and opens 我的 → 我收到的消息. */
    private static Notify_ParentActivity parentInbox(String account) {
        Activity main = login(account, "123456");
        click(main.findViewById(R.id.bar_tab4));
        click(main.findViewById(R.id.my_notify));
        Notify_ParentActivity n = open(awaitStartedOf(main, Notify_ParentActivity.class));
        // The inbox rows load asynchronously, so the wait is for at least one row.
        await(() -> ((LinearLayout) n.findViewById(R.id.items)).getChildCount() > 0);
        return n;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)                             // text has its real width, so names wrap
    public void teacherSeesWhoHandedInRemindsTheOthersAndComments() throws Exception {
        Activity teacher = teacherWithTask("画一棵树");
        String tid = firstTask(teacher, "画一棵树").getTask().getId();
        handIn(tid, "30001", photo("answer.jpg"));
        HomeworkDetailV2Activity d = openTask(teacher, "画一棵树", 1);

        click(d.findViewById(R.id.action_for_teacher));
        Intent ci = awaitStartedOf(d, HomeworkCheckActivity.class);
        HomeworkCheckActivity check = open(ci);
        // One of the two students has handed in, which gives "已完成1/2" once loading is done.
        await(() -> text(check, R.id.finish_num).equals("已完成1/2"));
        // Each header shows only its count text and no other visible text.
        assertEquals(List.of("未完成1/2"), texts(check.findViewById(R.id.undone_head), new ArrayList<>()));
        assertEquals(List.of("已完成1/2"), texts(check.findViewById(R.id.done_head), new ArrayList<>()));
        assertTrue(texts(check.findViewById(R.id.items_finish), new ArrayList<>()).contains("李明轩"));
        assertTrue(texts(check.findViewById(R.id.items), new ArrayList<>()).contains("张雨涵"));
        TextView wrapped = (TextView) byText(check.findViewById(R.id.items), "张雨涵");
        // The name must wrap to more than one line yet still end inside its row's height.
        assertTrue("a wrapped name lies inside its row", wrapped.getLineCount() > 1 && wrapped.getBottom() <= ((View) wrapped.getParent()).getHeight());

        click(check.findViewById(R.id.btn_show_send));
        // The reminder is prefilled with the task content inside quotes.
        assertEquals("老师布置的“画一棵树”已经好几天啦，要记得及时完成。", text(check, R.id.text));
        click(byText(check.findViewById(R.id.ll_send), "发送"));
        awaitToast("发送成功");
        assertTrue(check.isFinishing());
        // Sending finishes the check screen with result code 1.
        assertEquals(1, shadowOf(check).getResultCode());

        // The teacher comments on the answer.
        comment(d, firstAnswer(d), "画得很好");
        // The answer row shows the comment after the teacher's name prefix, and the server stores
        // the bare text.
        assertEquals("王丽华老师点评：画得很好", ((TextView) firstAnswer(d).findViewById(R.id.dianping)).getText().toString());
        assertEquals("画得很好", answers(tid).get(0).getComment());

        // The reminder reaches only the parent who has not handed in, and opens the task.
        Notify_ParentActivity inbox = parentInbox("parent2");
        View row = ((LinearLayout) inbox.findViewById(R.id.items)).getChildAt(0);
        assertEquals("提醒作业", ((TextView) row.findViewById(R.id.notify_type)).getText().toString());
        click(row);
        Intent open = awaitStartedOf(inbox, HomeworkDetailV2Activity.class);
        // The reminder opens the task detail with the task id under "taskid".
        assertEquals(tid, open.getStringExtra("taskid"));
        // Each message that uid 30001 received is checked to carry tagid "210".
        for (GetMyMsgs m : inbox("30001")) assertEquals("210", m.getTagid());
    }

    @Test
    public void commentReachesTheParentAndCanBeCleared() throws Exception {
        Activity teacher = teacherWithTask("写日记");
        String tid = firstTask(teacher, "写日记").getTask().getId();
        handIn(tid, "30001", photo("diary.jpg"));
        HomeworkDetailV2Activity d = openTask(teacher, "写日记", 1);
        comment(d, firstAnswer(d), "字很工整");

        // The parent sees the comment under the answer, and a message that opens the answer.
        HomeworkDetailV2Activity pd = openTask(login("parent1", "123456"), "写日记", 1);
        View mine = firstAnswer(pd);
        assertEquals("王丽华老师点评：字很工整", ((TextView) mine.findViewById(R.id.dianping)).getText().toString());
        // A parent sees the comment but gets no 点评 button.
        assertEquals(View.GONE, mine.findViewById(R.id.btn_dianping).getVisibility());
        Notify_ParentActivity inbox = parentInbox("parent1");
        View row = ((LinearLayout) inbox.findViewById(R.id.items)).getChildAt(0);
        assertEquals("点评作业", ((TextView) row.findViewById(R.id.notify_type)).getText().toString());
        click(row);
        Intent play = awaitStartedOf(inbox, PhotoPlayActivity.class);
        // The comment message opens the answer photo at the server's big URL.
        assertEquals(answers(tid).get(0).getBigurl(), play.getStringExtra("url"));

        // Dianping again offers the comment text alone; sending it empty clears it.
        d = openTask(login("teacher1", "123456"), "写日记", 1);
        click(firstAnswer(d).findViewById(R.id.btn_dianping));
        // Reopening 点评 prefills the bare comment text without the prefix.
        assertEquals("字很工整", text(d, R.id.text));
        // Sending an empty comment succeeds, hides the comment line and stores "".
        comment(d, firstAnswer(d), "");
        assertEquals(View.GONE, firstAnswer(d).findViewById(R.id.dianping).getVisibility());
        assertEquals("", answers(tid).get(0).getComment());
    }

    @Test
    public void teacherLikesAndDeletesAnAnswerThenTheTask() throws Exception {
        Activity teacher = teacherWithTask("背古诗");
        String tid = firstTask(teacher, "背古诗").getTask().getId();
        handIn(tid, "30001", photo("poem.jpg"));
        HomeworkDetailV2Activity d = openTask(teacher, "背古诗", 1);

        View answer = firstAnswer(d);
        click(answer.findViewById(R.id.btn_zan));
        // After a like, the unlike button shows and the server counts one like.
        await(() -> answer.findViewById(R.id.btn_zan_un).getVisibility() == View.VISIBLE);
        assertEquals("1", answers(tid).get(0).getSupportnum());

        // The answer belongs to parent1; the task's teacher may delete it.
        click(answer.findViewById(R.id.delete));
        // Answering the confirmation with code 2 deletes the answer, and the count drops to
        // "0人参与".
        shadowOf(d).receiveResult(awaitStarted(d), 2, null);
        await(() -> text(d, R.id.users_num).equals("0人参与"));
        assertTrue(answers(tid).isEmpty());

        click(d.findViewById(R.id.notify_delete));
        // The same confirmation code on the task's delete button finishes the detail screen.
        shadowOf(d).receiveResult(awaitStarted(d), 2, null);
        await(d::isFinishing);
        // The task is still readable by its id, with its state set to "-5".
        assertEquals("-5", API.getInstance().getTaskDetailNew("30001", tid).getTaskinfo().getState());
        LinearLayout list = ((View) teacher.findViewById(R.id.homework_pull)).findViewById(R.id.items);
        // The teacher's homework list then has no rows.
        await(() -> list.getChildCount() == 0);
    }

    @Test
    public void classFilterShowsSendOnlyWhereStudentsAreLeft() throws Exception {
        Activity teacher = teacherWithTask("画一棵大树和一朵小花");                // ten characters
        handIn(firstTask(teacher, "画一棵大树和一朵小花").getTask().getId(), "30001", photo("tree.jpg"));
        HomeworkDetailV2Activity d = openTask(teacher, "画一棵大树和一朵小花", 1);
        click(d.findViewById(R.id.action_for_teacher));
        HomeworkCheckActivity check = open(awaitStartedOf(d, HomeworkCheckActivity.class));
        await(() -> text(check, R.id.finish_num).equals("已完成1/2"));
        // Filtering to the class that handed in leaves "已完成1/1" and no one to remind, so the send
        // button is hidden.
        click((View) byText(check.findViewById(R.id.classes), "三年级1班").getParent());
        await(() -> text(check, R.id.finish_num).equals("已完成1/1"));
        assertEquals(View.GONE, check.findViewById(R.id.btn_show_send).getVisibility());
        // The other class has one student left, so "未完成1/1" shows and the send button appears.
        click((View) byText(check.findViewById(R.id.classes), "三年级2班").getParent());
        await(() -> text(check, R.id.unfinish_num).equals("未完成1/1"));
        assertEquals(View.VISIBLE, check.findViewById(R.id.btn_show_send).getVisibility());
        click(check.findViewById(R.id.btn_show_send));
        // All ten characters of the content appear in the reminder.
        assertEquals("老师布置的“画一棵大树和一朵小花”已经好几天啦，要记得及时完成。", text(check, R.id.text));
    }

    @Test
    public void sendingAfterTheStudentsFailedToLoadSaysSo() throws Exception {
        // The stub server is told to fail the gettaskstudent call, so the detail shows 0
        // participants and the check screen toasts "加载失败".
        resetWith("{\"down\":[\"gettaskstudent\"]}");
        HomeworkDetailV2Activity d = openTask(teacherWithTask("做手工"), "做手工", 0);
        click(d.findViewById(R.id.action_for_teacher));
        HomeworkCheckActivity check = open(awaitStartedOf(d, HomeworkCheckActivity.class));
        awaitToast("加载失败");
        ShadowToast.reset();
        click(check.findViewById(R.id.btn_show_send));
        click(byText(check.findViewById(R.id.ll_send), "发送"));
        // With no students loaded, sending only repeats the failure toast and the screen stays
        // open.
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!check.isFinishing());
    }

    @Test
    public void emptyReminderIsNotSent() {
        Activity teacher = teacherWithTask("做口算");
        HomeworkDetailV2Activity d = openTask(teacher, "做口算", 0);
        click(d.findViewById(R.id.action_for_teacher));
        HomeworkCheckActivity check = open(awaitStartedOf(d, HomeworkCheckActivity.class));
        // No one has handed in, so both students are unfinished.
        await(() -> text(check, R.id.unfinish_num).equals("未完成2/2"));
        click(check.findViewById(R.id.btn_show_send));
        ((TextView) check.findViewById(R.id.text)).setText("");
        click(byText(check.findViewById(R.id.ll_send), "发送"));
        // A blank reminder is rejected with a toast, and the screen stays open.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(!check.isFinishing());
        // Neither parent received a message.
        assertTrue(inbox("30001").isEmpty());
        assertTrue(inbox("30002").isEmpty());
    }
}
