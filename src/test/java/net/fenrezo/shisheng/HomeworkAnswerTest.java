/*
 * Robolectric tests of a parent answering homework on HomeworkDetailV2Activity. Tasks are posted
 * through the API as teacher 20001 to class 3001, then opened from the parent's homework tab.
 * Answers travel through the app's own screens: picker, block upload or video upload. Files can
 * also go straight to the server through BlockUploadHelper, in store. Child activities are opened
 * with open and their results passed back with handBack, since Robolectric does not deliver them
 * itself. After each step, answers and the task APIs reread the server so that the screen and the
 * server are checked together.
 */
package net.fenrezo.shisheng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import android.graphics.Color;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fenrezo.shisheng.Activity.Homework.HomeworkDetailV2Activity;
import net.fenrezo.shisheng.Activity.Preview.SelectPicActivity;
import net.fenrezo.shisheng.Activity.Preview.VideoPlayActivity;
import net.fenrezo.shisheng.Activity.Upload.BlockUploadActivity;
import net.fenrezo.shisheng.Activity.Upload.UploadTaskActivity;
import net.fenrezo.shisheng.BlockUpload.BlockUploadHelper;
import net.fenrezo.shisheng.utils.FileUtil;
import net.fenrezo.shisheng.model.Usertasks;
import net.fenrezo.shisheng.ui.TaskView;
import net.fenrezo.shisheng.utils.API;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Job: homework detail and answers (parent or student). */
public class HomeworkAnswerTest extends AppTestBase {

    /** teacher1 posts a task to class 3001 the way NewHomeworkActivity sends it; returns its id. */
    static String postTask(String type, String content) {
        // The new task is taken as the first entry of the teacher's task list for both classes, so
        // a task posted earlier in the same test would shift which id is returned.
        assertEquals("1", API.getInstance().setTaskFileKey("20001", type, "3001", content, "[]").getState());
        return API.getInstance().getGetMyTasks("20001", "2", "3001,3002", "0", "0").getMyTaskses().get(0).getId();
    }

    /**
     * Lists the answers to task tid as the parent account sees them, passing the teacher's id as
     * well.
     */
    static List<Usertasks> answers(String tid) {
        return API.getInstance().getUserTaskList("30001", tid, "20001").getUsertasks();
    }

    /** Delivers the result a finished screen set to the screen that started it. */
    static void handBack(Activity caller, Intent started, Activity finished) {
        ShadowActivity s = shadowOf(finished);
        await(finished::isFinishing);
        shadowOf(caller).receiveResult(started, s.getResultCode(), s.getResultIntent());
    }

    /** Stores a file on the server through the app's block upload, as an attachment or answer is sent; returns its key. */
    static String store(File f) {
        BlockUploadHelper h = new BlockUploadHelper();
        if ("1".equals(h.isExist(f).getStatus())) return h.getMd5();
        assertTrue(h.init(f));
        for (long i = 0; i < h.getBlocks(); i++) assertEquals("true", h.put(f, i).getStatus());
        assertTrue(h.complete());
        return h.getComplete_json().getFileKey();
    }

    /**
     * Builds a one-element JSON array. The extension is the text after the last dot, so "mine.jpg"
     * gives "jpg", and a name without a dot gives the whole name.
     */
    static String filesJson(File f, String key, String type) {
        String name = f.getName();
        return "[{\"filename\":\"" + name + "\",\"filekey\":\"" + key + "\",\"filesize\":" + f.length()
                + ",\"fileextension\":\"" + name.substring(name.lastIndexOf('.') + 1) + "\",\"filetype\":\"" + type + "\"}]";
    }

    /**
     * The Random is seeded with size, so equal sizes always produce identical bytes, which the
     * server comparison can then check.
     */
    static File bytesFile(String name, int size) throws Exception {
        File f = new File(FileUtil.initPath(), name);
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(b); }
        return f;
    }

    /** Logs parent1 in, opens the homework tab and taps the newest task; returns what the tap starts. */
    static Intent tapTaskFromTab() {
        Activity main = login("parent1", "123456");
        click(main.findViewById(R.id.bar_tab2));
        List<TaskView> tasks = new ArrayList<>();
        await(() -> { tasks.clear(); tasks.addAll(find(main.getWindow().getDecorView(), TaskView.class)); return !tasks.isEmpty(); });
        click(tasks.get(0));
        return awaitStarted(main);
    }

    static HomeworkDetailV2Activity openFromTab(String content) {
        HomeworkDetailV2Activity d = open(tapTaskFromTab());
        await(() -> text(d, R.id.homework_content).equals(content));
        return d;
    }

    /** Upload_Homework: confirms the non-wifi question if the app asks it, then picks a popup item. */
    static Intent uploadHomework(HomeworkDetailV2Activity d, int popItem) {
        click(d.findViewById(R.id.btn_upload_homework));
        Intent next = awaitStarted(d);
        if (next.getComponent().getClassName().endsWith("DialogActivity")) {
            shadowOf(d).receiveResult(next, 2, null);
            next = awaitStarted(d);
        }
        assertTrue(next.getComponent().getClassName().endsWith("PopmenuActivity"));
        shadowOf(d).receiveResult(next, popItem, null);
        return awaitStarted(d);
    }

    /**
     * Row user of the answer list, narrowed to its answers container.
     */
    static LinearLayout answerRows(HomeworkDetailV2Activity d, int user) {
        return (LinearLayout) ((LinearLayout) d.findViewById(R.id.items)).getChildAt(user).findViewById(R.id.answers);
    }

    @Test
    public void parentHandsInPhotoAnswerAndSeesItListed() throws Exception {
        // Adds one red image to the camera folder, so it is the first, check1, in the picker.
        MediaRows.addImage("DCIM/Camera/", "answer.jpg", Color.RED);
        String tid = postTask("21", "画一幅秋天的画");
        HomeworkDetailV2Activity d = openFromTab("画一幅秋天的画");

        Intent pick = uploadHomework(d, 3);                                    // 从手机选择
        SelectPicActivity sp = open(pick);
        await(() -> sp.findViewById(R.id.check1) != null && sp.findViewById(R.id.check1).getVisibility() == View.VISIBLE);
        click(sp.findViewById(R.id.check1));
        click(sp.findViewById(R.id.btn_upload));
        handBack(d, pick, sp);

        // Returning from the picker makes the detail screen start BlockUploadActivity on its own.
        Intent up = awaitStarted(d);
        BlockUploadActivity bu = open(up);
        handBack(d, up, bu);

        LinearLayout items = d.findViewById(R.id.items);
        // These three changes arrive asynchronously, so they are awaited together rather than
        // checked one by one.
        await(() -> items.getChildCount() == 1 && answerRows(d, 0).getChildCount() == 2 && text(d, R.id.users_num).equals("1人参与"));
        assertEquals("李明轩", ((TextView) items.getChildAt(0).findViewById(R.id.student_name)).getText().toString());
        // Once the parent has answered, the action bar is hidden; the delete test shows it coming
        // back.
        assertEquals(View.GONE, d.findViewById(R.id.action_bar).getVisibility());
        assertEquals(1, answers(tid).size());
        assertEquals("30001", answers(tid).get(0).getUserid());
        assertEquals("1", API.getInstance().getGetMyTasks("30001", "1", "3001", "0", "0").getMyTaskses().get(0).getCompletion());
    }

    @Test
    public void taskDeletedByTheTeacherSaysSo() {
        String tid = postTask("21", "已删除的作业");
        Activity login = login("parent1", "123456");
        click(login.findViewById(R.id.bar_tab2));
        List<TaskView> tasks = new ArrayList<>();
        await(() -> { tasks.clear(); tasks.addAll(find(login.getWindow().getDecorView(), TaskView.class)); return !tasks.isEmpty(); });
        // The task is deleted after the list has loaded, so the tap opens a task the server no
        // longer has.
        assertEquals("1", API.getInstance().getDelTask("20001", tid).getState());   // deleted meanwhile
        click(tasks.get(0));
        HomeworkDetailV2Activity d = open(awaitStarted(login));
        awaitToast("该作业已被删除");
        assertEquals(View.GONE, d.findViewById(R.id.action_bar).getVisibility());
        assertEquals(0, ((LinearLayout) d.findViewById(R.id.items)).getChildCount());
    }

    /** VideoPlayActivity's 上传 → UploadTaskActivity; returns the result it handed back. */
    static UploadTaskActivity videoUpLoad(HomeworkDetailV2Activity d, File video) {
        // Request code 301 and the extras are the ones the detail screen is given back. The upload
        // screen is started on d, not on the player.
        VideoPlayActivity.show(d, 301, video.getPath(), "", "30001", "", "homework");
        Intent play = awaitStarted(d);
        VideoPlayActivity vp = open(play);
        click(vp.findViewById(R.id.btn_upload));
        assertTrue(vp.isFinishing());
        Intent up = awaitStarted(d);
        assertEquals(UploadTaskActivity.class.getName(), up.getComponent().getClassName());
        UploadTaskActivity ut = open(up);
        handBack(d, up, ut);
        return ut;
    }

    @Test
    public void videoAnswerGoesInBlocksAndIsNotSentAgain() throws Exception {
        // 3 × 51200 + 77 = 153677 bytes.
        File video = bytesFile("answer.mp4", 3 * 50 * 1024 + 77);   // four 50 KiB blocks, the last one short
        String tid = postTask("23", "录一段跳绳视频");
        HomeworkDetailV2Activity d = openFromTab("录一段跳绳视频");

        UploadTaskActivity first = videoUpLoad(d, video);
        assertEquals(1, shadowOf(first).getResultCode());
        await(() -> ((LinearLayout) d.findViewById(R.id.items)).getChildCount() == 1 && answerRows(d, 0).getChildCount() == 2);
        Usertasks a = answers(tid).get(0);
        assertEquals(String.valueOf(video.length()), a.getFilesize());
        // The stored file is downloaded again and must match the local bytes exactly.
        try (InputStream in = new URL(a.getBigurl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }

        // The server holds this file now: CheckUpload registers the answer and nothing is sent.
        UploadTaskActivity again = videoUpLoad(d, video);
        assertEquals(1, shadowOf(again).getResultCode());
        // The percent never moves from 0.0%, showing that no block was sent, yet a second answer
        // is recorded.
        assertEquals("0.0%", text(again, R.id.percent));
        await(() -> answerRows(d, 0).getChildCount() == 3);
        assertEquals(2, answers(tid).size());
    }

    @Test
    public void likesAndDeletingOnesAnswerChangeListAndServer() throws Exception {
        String tid = postTask("21", "口算练习");
        File photo = new File(MediaRows.addImage("Pictures/", "mine.jpg", Color.BLUE));
        // The first argument joins the teacher, task and user ids with "|". The photo is stored
        // first, so its key exists before the answer is registered.
        assertEquals("1", API.getInstance().setUserTaskFileKey("20001|" + tid + "|30001", filesJson(photo, store(photo), "21")).getState());
        HomeworkDetailV2Activity d = openFromTab("口算练习");
        await(() -> ((LinearLayout) d.findViewById(R.id.items)).getChildCount() == 1);
        View answer = answerRows(d, 0).getChildAt(0);

        click(answer.findViewById(R.id.btn_zan));                       // like the answer
        await(() -> answer.findViewById(R.id.btn_zan_un).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, answer.findViewById(R.id.zan_person).getVisibility());
        assertTrue(((TextView) answer.findViewById(R.id.zan_person)).getText().toString().contains("李明轩"));
        // Likes on an answer are counted on that answer, separate from likes on the task itself.
        assertEquals("1", answers(tid).get(0).getSupportnum());
        click(answer.findViewById(R.id.btn_zan_un));                    // and take it back
        await(() -> answer.findViewById(R.id.btn_zan).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, answer.findViewById(R.id.zan_person).getVisibility());
        assertEquals("0", answers(tid).get(0).getSupportnum());

        click(d.findViewById(R.id.btn_zan));                            // like the task
        await(() -> d.findViewById(R.id.btn_zan_un).getVisibility() == View.VISIBLE);
        assertEquals("1", API.getInstance().getTaskDetailNew("30001", tid).getTaskinfo().getSupportnum());

        click(answer.findViewById(R.id.delete));
        Intent ask = awaitStarted(d);
        // Result code 2 from the dialog confirms the deletion.
        shadowOf(d).receiveResult(ask, 2, null);                        // 删除
        await(() -> ((LinearLayout) d.findViewById(R.id.items)).getChildCount() == 0
                && d.findViewById(R.id.action_bar).getVisibility() == View.VISIBLE);
        assertTrue(answers(tid).isEmpty());
    }
}
