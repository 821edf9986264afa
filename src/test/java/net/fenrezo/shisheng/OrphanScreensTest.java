/*
 * Starts screens that nothing else in the app opens, each built with the extras or static state
 * its own code reads, and checks both the UI and the stub server afterwards. The helpers create
 * server data through the API (photoPost here, postTask and store from HomeworkAnswerTest). They
 * also build UploadMessage inputs shaped like those other screens pass on, and feed UploadActivity
 * through its static messages list, which clearUploads empties after each test. Dialog answers are
 * passed back with receiveResult, and result code 2 is what these tests pass to go ahead with the
 * asked action.
 */
package net.fenrezo.shisheng;

import static net.fenrezo.shisheng.ClassCircleTest.serverFeed;
import static net.fenrezo.shisheng.HomeworkAnswerTest.bytesFile;
import static net.fenrezo.shisheng.HomeworkAnswerTest.filesJson;
import static net.fenrezo.shisheng.HomeworkAnswerTest.postTask;
import static net.fenrezo.shisheng.HomeworkAnswerTest.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.shisheng.Activity.Dynamique.DynamiqueDetailActivity;
import net.fenrezo.shisheng.Activity.Homework.HomeworkDetailV3Activity;
import net.fenrezo.shisheng.Activity.Preview.PhotoPlayActivity;
import net.fenrezo.shisheng.Activity.Preview.PhotoPreviewActivity;
import net.fenrezo.shisheng.Activity.Resource.ResourceActivity;
import net.fenrezo.shisheng.Activity.Upload.UploadActivity;
import net.fenrezo.shisheng.Activity.Upload.UploadDyActivity;
import net.fenrezo.shisheng.Activity.Weibos.WeibosActivity;
import net.fenrezo.shisheng.Activity.Weibos.WeibosForTeacherActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.Activity.common.DialogEditActivity;
import net.fenrezo.shisheng.Activity.common.PatchTestActivity;
import net.fenrezo.shisheng.Activity.common.RollActivity;
import net.fenrezo.shisheng.Activity.common.SendCommentActivity;
import net.fenrezo.shisheng.messages.UploadMessage;
import net.fenrezo.shisheng.model.FileCache;
import net.fenrezo.shisheng.model.GetQuansV2;
import net.fenrezo.shisheng.model.Usertasks;
import net.fenrezo.shisheng.ui.AnswerView;
import net.fenrezo.shisheng.ui.DynamiqueView;
import net.fenrezo.shisheng.utils.API;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The screens nothing in the app starts, each started with the extras its own code reads. */
public class OrphanScreensTest extends AppTestBase {

    @After
    public void clearUploads() {
        // messages is static and so outlives a test. Clearing it here keeps one test's queue from
        // reaching the next.
        UploadActivity.messages.clear();
    }

    /** teacher1's photo post to class 3001, as NewDynamiqueActivity sends it; returns its id. */
    static String photoPost(String content) throws Exception {
        // A 2000-byte file is stored on the server first. filesJson then describes it in the
        // post's file list.
        File f = bytesFile("post.jpg", 2000);
        assertEquals("1", API.getInstance().setFeedFileKey("20001", "12", "3001", content, filesJson(f, store(f), "21")).getState());
        // Takes the first item of teacher1's feed, which is this post when the feed held nothing
        // before.
        return serverFeed("20001", "2", "1").get(0).getId();
    }

    /**
     * The return type is inferred from the assignment. A different started screen fails there with
     * a ClassCastException.
     */
    static <T extends Activity> T started(Activity from) {
        return open(awaitStarted(from));
    }

    @Test
    public void postDetailLikesCommentsAndDeletes() throws Exception {
        String id = photoPost("春游照片");
        // The parent's comment is added before the screen opens, so the detail starts with one
        // comment row.
        API.getInstance().setFeedComment("30001", "", id, "真好看");
        Activity main = login("teacher1", "123456");
        DynamiqueDetailActivity.show(main, 0, "20001", id, "TabbedActivity");
        DynamiqueDetailActivity d = started(main);
        LinearLayout items = d.findViewById(R.id.items);
        // The detail loads the single post into items, so the test waits for exactly one child.
        await(() -> items.getChildCount() == 1);
        DynamiqueView it = (DynamiqueView) items.getChildAt(0);
        assertEquals("春游照片", ((TextView) it.findViewById(R.id.content)).getText().toString().trim());
        assertEquals(1, ((LinearLayout) it.findViewById(R.id.comments)).getChildCount());
        assertEquals(View.VISIBLE, it.findViewById(R.id.multi_x_1).getVisibility());     // the photo
        click(it.findViewById(R.id.multi_x_1).findViewById(R.id.imageView));          // not on wifi: asked first, then shown
        Intent download = awaitStarted(d);
        assertEquals(DialogActivity.class.getName(), download.getComponent().getClassName());
        // Code 2 accepts the download prompt, after which the preview starts.
        shadowOf(d).receiveResult(download, 2, null);
        assertEquals(PhotoPreviewActivity.class.getName(), awaitStarted(d).getComponent().getClassName());

        click(it.findViewById(R.id.action_zan));
        await(() -> it.findViewById(R.id.action_unzan).getVisibility() == View.VISIBLE);
        // The like reaches the server, where the post's support count becomes "1".
        assertEquals("1", serverFeed("20001", "2", "1").get(0).getSupport());

        click(it.findViewById(R.id.action_comment));
        ((TextView) d.findViewById(R.id.comment_text)).setText("谢谢");
        // The send button is taken by position: it is the second child of ll_send.
        click(((ViewGroup) d.findViewById(R.id.ll_send)).getChildAt(1));
        await(() -> ((LinearLayout) it.findViewById(R.id.comments)).getChildCount() == 2);
        // The new comment is stored second, after the parent's earlier one.
        assertEquals("谢谢", serverFeed("20001", "2", "1").get(0).getComments().get(1).getContent());

        click(it.findViewById(R.id.delete));
        Intent ask = awaitStarted(d);
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        // Confirming the delete makes the screen remove the post and finish, which leaves the feed
        // empty.
        shadowOf(d).receiveResult(ask, 2, null);
        await(d::isFinishing);
        assertTrue(serverFeed("20001", "2", "1").isEmpty());
    }

    @Test
    public void sendCommentReturnsTheServersAnswer() throws Exception {
        String id = photoPost("运动会");
        Activity main = login("parent1", "123456");
        // Arguments in order: request code 7, the input hint, the button label, the uid and the
        // post id.
        SendCommentActivity.show(main, 7, "回复 王丽华", "发送", "20001", id);
        SendCommentActivity s = started(main);
        assertEquals("回复 王丽华", ((TextView) s.findViewById(R.id.comment_text)).getHint().toString());
        assertEquals("发送", text(s, R.id.btn_send));
        click(s.findViewById(R.id.btn_send));
        // With empty input, no request is sent and the screen stays open.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        ((TextView) s.findViewById(R.id.comment_text)).setText("收到");
        click(s.findViewById(R.id.btn_send));
        await(s::isFinishing);
        // On success the screen finishes with result 1. Its "data" extra holds the new comment,
        // including its text and the name it replies to.
        assertEquals(1, shadowOf(s).getResultCode());
        String data = shadowOf(s).getResultIntent().getStringExtra("data");
        assertTrue(data, data.contains("收到") && data.contains("王丽华"));
        GetQuansV2 q = serverFeed("30001", "1", "1").get(0);
        assertEquals("收到", q.getComments().get(0).getContent());

        // A post that is gone: the screen says so and stays.
        SendCommentActivity.show(main, 7, "", "发送", "", "no-such-post");
        SendCommentActivity gone = started(main);
        ((TextView) gone.findViewById(R.id.comment_text)).setText("还在吗");
        click(gone.findViewById(R.id.btn_send));
        awaitToast("评论失败");
        assertFalse(gone.isFinishing());
    }

    @Test
    public void homeworkDetailV3LikesAndDeletesAnAnswerThenTheTask() throws Exception {
        String tid = postTask("21", "画一幅画");
        File f = bytesFile("answer.jpg", 3000);
        // The answer key joins teacher, task and pupil ids with "|", the same layout answerFile
        // builds.
        assertEquals("1", API.getInstance().setUserTaskFileKey("20001|" + tid + "|30001", filesJson(f, store(f), "21")).getState());
        Activity main = login("teacher1", "123456");
        // Built directly with the three extras the screen reads: taskid, type and uid.
        HomeworkDetailV3Activity d = Robolectric.buildActivity(HomeworkDetailV3Activity.class,
                new Intent(main, HomeworkDetailV3Activity.class).putExtra("taskid", tid).putExtra("type", 21).putExtra("uid", "20001"))
                .setup().get();
        // Answers load after the task, so the test waits until exactly one AnswerView is present.
        await(() -> find(d.findViewById(R.id.items), AnswerView.class).size() == 1);
        assertEquals("画一幅画", text(d, R.id.homework_content));
        assertEquals("发布者：王丽华", text(d, R.id.teacher_name));
        // The task's delete button is shown to the teacher who posted it.
        assertEquals(View.VISIBLE, d.findViewById(R.id.homework_delete).getVisibility());
        AnswerView a = find(d.findViewById(R.id.items), AnswerView.class).get(0);
        assertEquals("李明轩", ((TextView) a.findViewById(R.id.name)).getText().toString());

        click(a.findViewById(R.id.btn_zan));
        await(() -> a.findViewById(R.id.btn_zan_un).getVisibility() == View.VISIBLE);
        Usertasks u = API.getInstance().getUserTaskList("20001", tid, "20001").getUsertasks().get(0);
        // After the like, the answer's support list on the server holds the liker's name.
        assertEquals("王丽华", u.getSupportlist());

        click(a.findViewById(R.id.delete));
        Intent ask = awaitStarted(d);
        shadowOf(d).receiveResult(ask, 2, null);
        await(() -> find(d.findViewById(R.id.items), AnswerView.class).isEmpty());
        // Deleting the answer removes it from the view and from the server's list for this task.
        assertTrue(API.getInstance().getUserTaskList("20001", tid, "20001").getUsertasks().isEmpty());

        click(d.findViewById(R.id.homework_delete));
        ask = awaitStarted(d);
        shadowOf(d).receiveResult(ask, 2, null);
        await(d::isFinishing);
        // Deleting the whole task finishes the screen with RESULT_OK, and the teacher's task list
        // across both classes becomes empty.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertTrue(API.getInstance().getGetMyTasks("20001", "2", "3001,3002", "0", "0").getMyTaskses().isEmpty());
    }

    @Test
    public void teacherArticleListOpensAnArticle() {
        Activity main = login("teacher1", "123456");
        WeibosForTeacherActivity.show(main);
        WeibosForTeacherActivity w = started(main);
        LinearLayout items = w.findViewById(R.id.items);
        // The list fills in the background, so the test waits for the first title row to appear.
        await(() -> find(items, TextView.class).stream().anyMatch(t -> t.getId() == R.id.weibos_title));
        TextView title = find(items, TextView.class).stream().filter(t -> t.getId() == R.id.weibos_title).findFirst().get();
        // Asks the server for the same first page, so it knows which id the first row should
        // carry.
        String firstId = API.getInstance().getWeiJiaoYu("1001", "2", "0", "").getList().get(0).getId();
        View row = null;
        // Finds the row whose weibos_id text matches that id, and uses its parent as the tappable
        // row.
        for (TextView t : find(items, TextView.class))
            if (t.getId() == R.id.weibos_id && t.getText().toString().equals(firstId)) row = (View) t.getParent();
        click(row);
        Intent next = awaitStarted(w);
        assertEquals(WeibosActivity.class.getName(), next.getComponent().getClassName());
        // The article screen receives the tapped row's id in the "id" extra.
        assertEquals(firstId, next.getStringExtra("id"));
        assertFalse(title.getText().toString().isEmpty());

        // The older page lists both the articles after the first ten.
        WeijiaoyuTest.pull(w.findViewById(R.id.micro_teach_pull), -300);
        await(() -> find(items, TextView.class).stream().filter(t -> t.getId() == R.id.weibos_id).count() == 12);
        // After a refresh from the top, the older page comes again.
        WeijiaoyuTest.pull(w.findViewById(R.id.micro_teach_pull), 300);
        // A positive pull refreshes from the top back to 10 rows. The following upward pull
        // fetches the older page again, reaching 12.
        await(() -> find(items, TextView.class).stream().filter(t -> t.getId() == R.id.weibos_id).count() == 10);
        WeijiaoyuTest.pull(w.findViewById(R.id.micro_teach_pull), -300);
        await(() -> find(items, TextView.class).stream().filter(t -> t.getId() == R.id.weibos_id).count() == 12);
    }

    /** A teacher's resource as ResourceActivity hands it to UploadActivity. */
    static UploadMessage teacherFile(File f, String unit, String unitname) {
        UploadMessage m = new UploadMessage();
        // Both uid and u are the teacher's id, tid carries the unit code, and s is false, unlike
        // answerFile.
        m.uid = m.u = "20001";
        m.tid = unit;
        m.unitname = unitname;
        m.path = f.getPath();
        m.previewtype = "video";
        m.s = false;
        return m;
    }

    static UploadMessage answerFile(File f, String tid) {
        UploadMessage m = new UploadMessage();
        m.uid = "30001";
        // u is the teacher|task|pupil answer key, uid is the pupil, and s is true.
        m.u = "20001|" + tid + "|30001";
        m.path = f.getPath();
        m.previewtype = "video";
        m.s = true;
        return m;
    }

    static UploadActivity runUpload(Activity from, UploadMessage... ms) {
        // UploadActivity reads the static queue, not intent extras, so the queue must be filled
        // before the screen is built.
        UploadActivity.messages.clear();
        for (UploadMessage m : ms) UploadActivity.messages.add(m);
        UploadActivity up = Robolectric.buildActivity(UploadActivity.class, new Intent(from, UploadActivity.class)).setup().get();
        // The screen finishes on its own once it has worked through the queue.
        await(up::isFinishing);
        return up;
    }

    @Test
    public void uploadActivitySendsEachMessageInBlocks() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);          // a video is no picture, as on a device
        String tid = postTask("23", "拍一段视频");
        Activity main = login("teacher1", "123456");
        // 900 KiB split into 400 KiB blocks needs three: 400 + 400 + 100.
        File lesson = bytesFile("lesson.mp4", 900 * 1024);            // three 400 KiB blocks
        File answer = bytesFile("answer.mp4", 500 * 1024);            // two
        UploadActivity up = runUpload(main, teacherFile(lesson, "010300000100000000001", "1.1 秒的认识"),
                answerFile(answer, tid), teacherFile(new File("/no/such.mp4"), "0", "x"));
        // The result code is 3, matching the three messages. Only two ids come back, so the
        // missing file adds no id.
        assertEquals(3, shadowOf(up).getResultCode());
        String[] ids = shadowOf(up).getResultIntent().getStringExtra("ids").split(",");
        assertEquals(2, ids.length);

        List<FileCache> index = ((App) RuntimeEnvironment.getApplication()).getRe_fileCache().getFilecaches();
        // Only the teacher's resource is expected in the cached index: two entries after this
        // upload.
        assertEquals(2, index.size());
        FileCache res = index.stream().filter(c -> "teacher".equals(c.getType())).findFirst().get();
        // The entry is named after the file without its extension and carries the unit name passed
        // in.
        assertEquals("lesson", res.getName());
        assertEquals("1.1 秒的认识", res.getAname());
        // The bytes on the server match the local file after being reassembled from its blocks.
        assertArrayEquals(Files.readAllBytes(lesson.toPath()), ResourceFolderTest.get(res.getUrl()));
        List<Usertasks> answers = API.getInstance().getUserTaskList("20001", tid, "20001").getUsertasks();
        assertEquals(1, answers.size());
        // The answer record carries the file's length as text, and its file id is among the
        // returned ids.
        assertEquals(String.valueOf(answer.length()), answers.get(0).getFilesize());
        assertTrue(List.of(ids).contains(answers.get(0).getTaskfileid()));
    }

    @Test
    public void uploadDyChecksFirstThenSendsTheRestInBlocks() throws Exception {
        String tid = postTask("23", "拍两段视频");
        Activity main = login("parent1", "123456");
        File known = bytesFile("known.mp4", 5000);
        store(known);                                                  // already on the server
        // 1024*1024 + 777 bytes makes one full 1 MiB block plus a second block of 777 bytes.
        File big = bytesFile("big.mp4", 1024 * 1024 + 777);          // two 1 MiB blocks
        ArrayList<UploadMessage> list = new ArrayList<>(List.of(answerFile(known, tid), answerFile(big, tid)));
        // Unlike UploadActivity, this screen takes its list from the serializable "uploadHelpers"
        // extra.
        UploadDyActivity up = Robolectric.buildActivity(UploadDyActivity.class,
                new Intent(main, UploadDyActivity.class).putExtra("uploadHelpers", list)).setup().get();
        await(up::isFinishing);
        // Both messages, including the one already stored, end up with an id and an answer record.
        assertEquals(2, shadowOf(up).getResultCode());
        assertEquals(2, shadowOf(up).getResultIntent().getStringExtra("ids").split(",").length);
        List<Usertasks> answers = API.getInstance().getUserTaskList("20001", tid, "20001").getUsertasks();
        assertEquals(2, answers.size());
        List<String> sizes = new ArrayList<>();
        for (Usertasks u : answers) sizes.add(u.getFilesize());
        // The recorded sizes match both files, so the stored file is recorded at its real length.
        assertTrue(sizes.contains(String.valueOf(big.length())) && sizes.contains(String.valueOf(known.length())));
    }

    static List<View> rows(ListView l) {
        List<View> out = new ArrayList<>();
        // Only the rows currently laid out are children of a ListView, so rows off screen are not
        // returned.
        for (int i = 0; i < l.getChildCount(); i++) out.add(l.getChildAt(i));
        return out;
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.r_name)).getText().toString();
    }

    /** Drags a finger across the row by dx (0: a tap). */
    static void swipe(ListView l, View row, float dx) {
        // All events share one timestamp. The finger starts at x = 10, at the row's vertical
        // middle.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f, x = 10;
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four MOVE events each advance a quarter of dx. With dx = 0 they are skipped, so DOWN
        // then UP is a tap.
        for (int i = 1; i <= 4 && dx != 0; i++)
            l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y, 0));
        AppTestBase.await(() -> true);
    }

    @Test
    public void oldResourceListRenamesOnFullSwipeDeletesOnHalfOpensOnTap() throws Exception {
        Activity main = login("teacher1", "123456");
        File a = bytesFile("first.mp4", 3000), b = bytesFile("second.mp4", 4000);
        // Two resources are uploaded under unit "0", so the old list has two rows.
        runUpload(main, teacherFile(a, "0", "我的资源"), teacherFile(b, "0", "我的资源"));
        ResourceActivity r = Robolectric.buildActivity(ResourceActivity.class, new Intent(main, ResourceActivity.class)).setup().get();
        ListView list = r.findViewById(R.id.scroll_for_resource);
        await(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, r.findViewById(R.id.no_resource).getVisibility());
        // Rows are matched by the name shown, which is the file name without ".mp4".
        View row = rows(list).stream().filter(v -> name(v).equals("first")).findFirst().get();
        FileCache first = ((App) RuntimeEnvironment.getApplication()).getRe_fileCache().getFilecaches().stream()
                .filter(c -> "first".equals(c.getName())).findFirst().get();

        // A drag of 0.8 of the list's width counts as a full swipe, which opens the rename dialog.
        swipe(list, row, list.getWidth() * 0.8f);                      // full swipe: rename
        Intent editI = awaitStarted(r);
        DialogEditActivity edit = open(editI);
        assertEquals("first", ((TextView) edit.findViewById(R.id.text)).getHint().toString());
        ((TextView) edit.findViewById(R.id.text)).setText("第一课");
        click(edit.findViewById(R.id.btn_2));
        // Passes the dialog's result back, after which the list shows the new name.
        HomeworkAnswerTest.handBack(r, editI, edit);
        await(() -> rows(list).stream().anyMatch(v -> name(v).equals("第一课")));

        row = rows(list).stream().filter(v -> name(v).equals("第一课")).findFirst().get();
        // 0.35 of the width counts as a half swipe, which asks to delete.
        swipe(list, row, list.getWidth() * 0.35f);                     // half swipe: delete
        Intent ask = awaitStarted(r);
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(r).receiveResult(ask, 2, null);
        await(() -> list.getChildCount() == 1);
        // After deletion the server answers 404 for the removed file.
        assertEquals(404, ResourceFolderTest.status(ResourceFolderTest.showFile(first)));

        swipe(list, rows(list).get(0), 0);                             // tap: the player
        Intent play = awaitStarted(r);
        assertEquals("net.fenrezo.shisheng.Activity.Preview.VideoPlayActivity", play.getComponent().getClassName());
        // A tap opens the player, with "resource" as its type.
        assertEquals("resource", play.getStringExtra("type"));

        assertTrue(b.delete());                                        // no copy here, not on wifi: asked, then played
        swipe(list, rows(list).get(0), 0);
        Intent download = awaitStarted(r);
        assertEquals(DialogActivity.class.getName(), download.getComponent().getClassName());
        shadowOf(r).receiveResult(download, 2, null);
        assertEquals("net.fenrezo.shisheng.Activity.Preview.VideoPlayActivity", awaitStarted(r).getComponent().getClassName());
    }

    @Test
    public void oldResourceListUploadsWhatIsPicked() throws Exception {
        Activity main = login("teacher1", "123456");
        ResourceActivity r = Robolectric.buildActivity(ResourceActivity.class, new Intent(main, ResourceActivity.class)).setup().get();
        assertEquals(View.VISIBLE, r.findViewById(R.id.no_resource).getVisibility());
        // Opens the upload menu and picks btn_photo. The returned intent is the picker the screen
        // started.
        Intent pick = ResourceFolderTest.uploadMenu(r, R.id.btn_photo, 3);
        // Replays the picker's answer: unit, unit name, type "pic" and the picked photo paths.
        shadowOf(r).receiveResult(pick, 1, new Intent().putExtra("unit", "010300000100000000001").putExtra("unitname", "1.1 秒的认识")
                .putExtra("type", "pic").putExtra("paths", PostToCircleTest.photo("lesson.jpg", Color.RED)));
        Intent up = awaitStarted(r);
        assertEquals(UploadActivity.class.getName(), up.getComponent().getClassName());
        // The picked file goes through UploadActivity, and its result is passed back so the list
        // reloads with one row.
        HomeworkAnswerTest.handBack(r, up, open(up));
        ListView list = r.findViewById(R.id.scroll_for_resource);
        await(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, r.findViewById(R.id.no_resource).getVisibility());
    }

    @Test
    public void patchTestShowsVersionAndLooksUpTheBank() throws Exception {
        PatchTestActivity p = Robolectric.buildActivity(PatchTestActivity.class).setup().get();
        String version = p.getPackageManager().getPackageInfo(p.getPackageName(), 0).versionName;
        // The button's label is the app's versionName.
        assertEquals(version, text(p, R.id.button));
        ((TextView) p.findViewById(R.id.text)).setText("6222021234567890123");
        click(p.findViewById(R.id.button));
        assertEquals("中国工商银行", ShadowToast.getTextOfLatestToast());
        ((TextView) p.findViewById(R.id.text)).setText("9999");
        click(p.findViewById(R.id.button));
        assertEquals("未知银行", ShadowToast.getTextOfLatestToast());
        click(byText(p, "启动"));
        // The start button launches the splash screen.
        assertEquals(SplashActivity.class.getName(), awaitStarted(p).getComponent().getClassName());
    }

    @Test
    public void rollShowsAccelerometerReadingsAndExtremes() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is registered before the screen is built, so the screen finds it when it sets
        // up its listener.
        shadowOf(sm).addSensor(acc);
        RollActivity roll = Robolectric.buildActivity(RollActivity.class).setup().get();
        // Two readings: x goes 1.5 then -3, y goes -2 then 4, z goes 9.5 then 9. The now field
        // shows the last value, and max/min track the extremes across both readings.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{1.5f, -2f, 9.5f}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{-3f, 4f, 9f}).build());
        await(() -> text(roll, R.id.ax_now).equals("-3.0"));
        assertEquals("1.5", text(roll, R.id.ax_max));
        assertEquals("-3.0", text(roll, R.id.ax_min));
        assertEquals("4.0", text(roll, R.id.ay_max));
        assertEquals("-2.0", text(roll, R.id.ay_min));
        assertEquals("9.0", text(roll, R.id.az_now));
        assertEquals("9.5", text(roll, R.id.az_max));
        // z's minimum starts at 0, and no reading is lower, so it keeps its starting text "0"
        // rather than a float like "9.0".
        assertEquals("0", text(roll, R.id.az_min));                   // never below zero
    }
}
