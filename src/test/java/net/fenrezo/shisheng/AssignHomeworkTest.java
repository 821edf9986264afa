/*
 * Drives the teacher's homework-assignment flow end to end against the stub server. The teacher
 * logs in, opens the new-homework screen from tab 2, types the text, adds photos by injecting
 * picker results, ticks classes and uploads. The tests then check the teacher's list, the parents'
 * lists and the API. The static helpers chain the screens: each waits for the next started intent,
 * opens it, and hands its result back with receiveResult. CheckHomeworkTest reuses photo,
 * newHomework, awaitStartedOf, chooseClasses and firstTask.
 */
package net.fenrezo.shisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.fenrezo.shisheng.Activity.Homework.NewHomeworkActivity;
import net.fenrezo.shisheng.Activity.Preview.ImagePreviewActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectClassActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectPicActivity;
import net.fenrezo.shisheng.Activity.Upload.BlockUploadActivity;
import net.fenrezo.shisheng.Activity.common.PopmenuActivity;
import net.fenrezo.shisheng.model.GetMyTasks;
import net.fenrezo.shisheng.ui.AppendixView;
import net.fenrezo.shisheng.ui.TaskView;
import net.fenrezo.shisheng.utils.API;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job: assign homework (teacher). */
public class AssignHomeworkTest extends AppTestBase {

    /** A small JPEG made at run time in the app's cache dir. */
    static File photo(String name) throws Exception {
        Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The red channel depends on the name's length, so different files get different pixels:
        // "x.jpg" gives red 100 and "tree.jpg" gives 160.
        bm.eraseColor(Color.rgb(name.length() * 20, 120, 200));
        // The file sits in the test application's cache dir, so its path can be handed to the app
        // as a picked file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // try-with-resources closes the stream before the File is returned, so the JPEG (quality
        // 90) is complete when the app reads it.
        try (FileOutputStream out = new FileOutputStream(f)) { bm.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        return f;
    }

    /** Tab 2 → the new-homework menu → one of its buttons. */
    static NewHomeworkActivity newHomework(Activity main, int button) {
        // Tab 2 must be showing before the teacher action button is clicked. The button argument
        // picks the homework type; for example, btn_photo_home gives "图像作业".
        click(main.findViewById(R.id.bar_tab2));
        click(main.findViewById(R.id.action_for_teacher));
        click(main.findViewById(button));
        // The screen may start other activities, so the wait is for NewHomeworkActivity
        // specifically.
        return open(awaitStartedOf(main, NewHomeworkActivity.class));
    }

    /** Waits for an activity of that class to be started (skipping others the screen started). */
    static Intent awaitStartedOf(Activity from, Class<?> c) {
        // A one-element array lets the lambda store the intent it polled.
        Intent[] next = new Intent[1];
        // Each poll takes one intent off the started queue, so intents of other classes are
        // consumed and dropped, not kept for later.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && c.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    /** The result the started screen set, handed back to the caller as Robolectric does. */
    static void returnResult(Activity caller, Intent started, Activity screen) {
        // Waits for finish so that the result code and result intent are final before they are
        // read.
        await(screen::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Adds a photo the way the picker hands it back: 图片 menu → 从相册选择 → SelectPicActivity result. */
    static void addPhoto(NewHomeworkActivity nh, File f) {
        // Neither the menu nor the picker is actually opened. Their results are injected straight
        // into the homework screen.
        click(nh.findViewById(R.id.btn_photo));
        Intent menu = awaitStartedOf(nh, PopmenuActivity.class);
        // RESULT_FIRST_USER + 2 is the code the menu hands back for 从相册选择, which makes the screen
        // start SelectPicActivity.
        shadowOf(nh).receiveResult(menu, Activity.RESULT_FIRST_USER + 2, null);
        Intent pick = awaitStartedOf(nh, SelectPicActivity.class);
        // The picker's result carries the file path under "paths" and the kind "pic", which the
        // screen turns into one attachment tile.
        shadowOf(nh).receiveResult(pick, Activity.RESULT_FIRST_USER,
                new Intent().putExtra("paths", f.getPath()).putExtra("type", "pic"));
    }

    /** Send → SelectClassActivity: ticks the named classes and presses 确定; returns the screen. */
    static SelectClassActivity chooseClasses(NewHomeworkActivity nh, String... names) {
        click(nh.findViewById(R.id.praising_btn));
        Intent i = awaitStartedOf(nh, SelectClassActivity.class);
        SelectClassActivity sc = open(i);
        LinearLayout items = sc.findViewById(R.id.items);
        // Class rows load from the server, so ticking has to wait until at least one row exists.
        await(() -> items.getChildCount() > 0);
        // The label's parent row takes the click. A name that is not shown makes byText return
        // null, and this line then fails.
        for (String n : names) click((View) byText(items, n).getParent());
        click(byText(sc.getWindow().getDecorView(), "确定"));
        // The screen only finishes when a class is ticked. With none ticked it stays open and
        // shows a toast, and it is returned so the caller can press 返回.
        if (sc.isFinishing()) returnResult(nh, i, sc);
        return sc;
    }

    /** BlockUploadActivity started by the screen: runs it and hands its result back. */
    static void upload(Activity from) {
        // Opening the upload screen runs the upload; its result then goes back to the caller the
        // same way as any other.
        Intent i = awaitStartedOf(from, BlockUploadActivity.class);
        returnResult(from, i, open(i));
    }

    static LinearLayout homeworkList(Activity main) {
        // Searching under homework_pull picks the homework list's items, not another view with the
        // same id.
        return ((View) main.findViewById(R.id.homework_pull)).findViewById(R.id.items);
    }

    static TaskView firstTask(Activity main, String content) {
        click(main.findViewById(R.id.bar_tab2));
        LinearLayout items = homeworkList(main);
        // The newest task is expected at index 0, so the wait is for the top row to carry this
        // content, not just for any row.
        await(() -> items.getChildCount() > 0 && ((TaskView) items.getChildAt(0)).getTask().getContent().equals(content));
        return (TaskView) items.getChildAt(0);
    }

    static List<GetMyTasks> tasksOf(String uid, String type, String classes) {
        // Reads the server directly, bypassing the UI, to confirm what the screens sent.
        return API.getInstance().getGetMyTasks(uid, type, classes, "0", "0").getMyTaskses();
    }

    @Test
    public void photoTaskReachesParentsOfTheChosenClassOnly() throws Exception {
        Activity teacher = login("teacher1", "123456");
        NewHomeworkActivity nh = newHomework(teacher, R.id.btn_photo_home);
        assertEquals("图像作业", text(nh, R.id.homework_type));
        ((TextView) nh.findViewById(R.id.homework_text)).setText("画一棵树");
        addPhoto(nh, photo("tree.jpg"));

        LinearLayout tiles = nh.findViewById(R.id.attachments_view);
        assertEquals(1, tiles.getChildCount());
        AppendixView tile = (AppendixView) tiles.getChildAt(0);
        click(tile);
        // Tapping a photo tile opens the image preview.
        assertEquals(ImagePreviewActivity.class.getName(), awaitStarted(nh).getComponent().getClassName());

        chooseClasses(nh, "三年级1班");
        upload(nh);
        // The homework screen finishes once the upload result comes back.
        await(nh::isFinishing);

        TaskView mine = firstTask(teacher, "画一棵树");
        assertEquals("三年级1班", ((TextView) mine.findViewById(R.id.class_name)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.del).getVisibility());
        assertEquals("21", mine.getTask().getType());
        assertTrue(((TextView) mine.findViewById(R.id.time)).getText().length() > 0);

        // parent1 sees the task in their own list, with the teacher's name on the row.
        TaskView seen = firstTask(login("parent1", "123456"), "画一棵树");
        assertEquals("王丽华", ((TextView) seen.findViewById(R.id.name)).getText().toString());
        assertEquals(1, API.getInstance().getTaskDetailNew("30001", seen.getTask().getId()).getAttachments().size());

        Activity other = login("parent2", "123456");
        click(other.findViewById(R.id.bar_tab2));
        // parent2 is not in the chosen class, so the empty-list marker appears and no rows are
        // built.
        await(() -> other.findViewById(R.id.homework_pull).findViewById(R.id.no_homework).getVisibility() == View.VISIBLE);
        assertEquals(0, homeworkList(other).getChildCount());
    }

    @Test
    public void noClassChosenSendsNothing() {
        Activity teacher = login("teacher1", "123456");
        NewHomeworkActivity nh = newHomework(teacher, R.id.btn_audio_home);
        ((TextView) nh.findViewById(R.id.homework_text)).setText("朗读课文");
        SelectClassActivity sc = chooseClasses(nh);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        click(byText(sc.getWindow().getDecorView(), "返回"));
        assertTrue(sc.isFinishing());
        // Nothing is started after cancelling, and the server holds no task.
        assertNull(shadowOf(nh).getNextStartedActivity());
        assertTrue(tasksOf("20001", "2", "3001,3002").isEmpty());
    }

    @Test
    public void taskWithoutAttachmentForAllClassesAndLongPressDelete() throws Exception {
        Activity teacher = login("teacher1", "123456");
        NewHomeworkActivity nh = newHomework(teacher, R.id.btn_video_home);
        ((TextView) nh.findViewById(R.id.homework_text)).setText("拍一段跳绳");
        // An added attachment can be removed again: a long press shows the delete mark.
        addPhoto(nh, photo("x.jpg"));
        LinearLayout tiles = nh.findViewById(R.id.attachments_view);
        AppendixView tile = (AppendixView) tiles.getChildAt(0);
        // The close mark is the tile's third child and starts hidden.
        View close = tile.getChildAt(2);
        assertEquals(View.GONE, close.getVisibility());
        tile.performLongClick();
        assertEquals(View.VISIBLE, close.getVisibility());
        // Clicking the mark removes the tile, so the task is sent without attachments.
        click(close);
        assertEquals(0, tiles.getChildCount());

        // 全选 ticks both classes; with no attachment there is no upload screen.
        click(nh.findViewById(R.id.praising_btn));
        Intent i = awaitStartedOf(nh, SelectClassActivity.class);
        SelectClassActivity sc = open(i);
        await(() -> ((LinearLayout) sc.findViewById(R.id.items)).getChildCount() > 0);
        click(sc.findViewById(R.id.btn_select_all));
        click(byText(sc.getWindow().getDecorView(), "确定"));
        // Unlike chooseClasses, the result is returned unconditionally, because 全选 always ticks at
        // least one class here.
        returnResult(nh, i, sc);
        await(nh::isFinishing);
        // With no attachment, no upload screen is started before the homework screen finishes.
        assertNull(shadowOf(nh).getNextStartedActivity());

        TaskView mine = firstTask(teacher, "拍一段跳绳");
        assertEquals("23", mine.getTask().getType());
        // Both class names come back joined by a comma.
        assertEquals("三年级1班,三年级2班", mine.getTask().getGradeclassname());
        assertEquals(0, API.getInstance().getTaskDetailNew("20001", mine.getTask().getId()).getAttachments().size());
        assertEquals(1, tasksOf("30002", "1", "3002").size());
    }

    @Test
    public void teacherDeletesTaskFromList() {
        Activity teacher = login("teacher1", "123456");
        NewHomeworkActivity nh = newHomework(teacher, R.id.btn_photo_home);
        ((TextView) nh.findViewById(R.id.homework_text)).setText("要删的作业");
        chooseClasses(nh, "三年级1班");
        await(nh::isFinishing);
        TaskView mine = firstTask(teacher, "要删的作业");

        click(mine.findViewById(R.id.del));
        Intent ask = awaitStarted(teacher);
        // Answering the confirmation with result code 2 makes the list delete the task. The test
        // then waits for the row to be detached.
        shadowOf(teacher).receiveResult(ask, 2, null);
        await(() -> mine.getParent() == null);
        assertTrue(tasksOf("20001", "2", "3001,3002").isEmpty());
        assertTrue(tasksOf("30001", "1", "3001").isEmpty());
    }
}
