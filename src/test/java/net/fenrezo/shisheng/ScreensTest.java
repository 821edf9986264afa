/*
 * Opens every activity of the app, each from the logged-in main screen with the extras its starter
 * puts, and checks that each one starts and comes to rest without throwing. Each test logs in as
 * one user (a teacher with a class, a parent, or a teacher without a class) and hands rows to
 * openAll. seedData creates content through the API singleton and stores the ids and media files
 * that the starter lambdas read when they run. openAll runs each starter, checks that the started
 * intent names the row's class, builds that activity from the intent and calls settle. Failures on
 * the test thread and on background threads are gathered per screen and reported together in one
 * AssertionError.
 */
package net.fenrezo.shisheng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import net.fenrezo.shisheng.Activity.AD.ADActivity;
import net.fenrezo.shisheng.Activity.Dynamique.*;
import net.fenrezo.shisheng.Activity.Gift.GiftActivity;
import net.fenrezo.shisheng.Activity.Homework.*;
import net.fenrezo.shisheng.Activity.NoClassActivity;
import net.fenrezo.shisheng.Activity.Notify.*;
import net.fenrezo.shisheng.Activity.Preview.*;
import net.fenrezo.shisheng.Activity.Preview.SelectClassActivity;
import net.fenrezo.shisheng.Activity.Record.*;
import net.fenrezo.shisheng.Activity.Resource.*;
import net.fenrezo.shisheng.Activity.Setting.*;
import net.fenrezo.shisheng.Activity.Upload.*;
import net.fenrezo.shisheng.Activity.Weibos.*;
import net.fenrezo.shisheng.Activity.common.*;
import net.fenrezo.shisheng.messages.ImageHelper;
import net.fenrezo.shisheng.messages.UploadMessage;
import net.fenrezo.shisheng.model.GetWeiJiaoYu;
import net.fenrezo.shisheng.utils.API;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Every activity of the manifest opens, with the extras its show(...) or its callers put, and settles. */
public class ScreensTest extends AppTestBase {

    /**
     * Synchronized because the temporary uncaught-exception handler in openAll can add to it from
     * background threads while the test thread also adds; JUnit 4 makes a fresh test instance per
     * test method, so each test starts with an empty list.
     */
    private final List<String> failures = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by seedData from the API's own lists after the content is created; the starter lambdas
     * read these fields when openAll calls them, so seedData must have run by then.
     */
    private String taskId, noticeId, feedId;
    /**
     * Real files in the application's external files directory, written by seedData, so screens
     * given a path find an actual file.
     */
    private File jpg, mp3, mp4;

    /** One row: the screen and how its starter builds the intent (from the logged-in main screen). */
    private static Object[] row(Class<? extends Activity> cls, Consumer<Activity> starter) {
        // Rows are untyped pairs so they can be passed as varargs; openAll casts element 0 back to
        // the activity class and element 1 back to the starter.
        return new Object[]{cls, starter};
    }

    /** Starts cls with these extras (name, value, name, value...), for screens without a show(...). */
    private static void start(Activity from, Class<?> cls, Object... extras) {
        // Extras come in name/value pairs, so an odd count makes extras[k + 1] throw
        // ArrayIndexOutOfBoundsException.
        Intent i = new Intent(from, cls);
        for (int k = 0; k < extras.length; k += 2) {
            Object v = extras[k + 1];
            // An Integer is unboxed so it lands as an int extra, and a String as a String extra;
            // anything else must be Serializable or the cast throws ClassCastException. For
            // example, "taskid", taskId, "type", 21 puts a String "taskid" and an int "type" of
            // 21, and the ArrayList from answers goes in as Serializable.
            if (v instanceof Integer) i.putExtra((String) extras[k], (int) (Integer) v);
            else if (v instanceof String) i.putExtra((String) extras[k], (String) v);
            else i.putExtra((String) extras[k], (Serializable) v);
        }
        // The activity is only queued on the shadow of from; openAll reads the queued intent and
        // builds the activity itself.
        from.startActivity(i);
    }

    @Test
    public void teacherScreensOpen() throws Exception {
        // login returns the screen reached after logging in, and every row's starter runs against
        // it.
        Activity main = login("teacher1", "123456");
        seedData();
        // The first article of this list query feeds the rows for the two article screens; an
        // empty list would throw here, before any row runs.
        GetWeiJiaoYu art = API.getInstance().getWeiJiaoYu("1001", "2", "0", "0").getList().get(0);
        // An intent used only as a carrier of extras: ImagePreviewActivity.show receives it whole.
        Intent preview = new Intent();
        ArrayList<ImageHelper> helpers = new ArrayList<>();
        ImageHelper h = new ImageHelper();
        h.setPath(jpg.getPath());
        helpers.add(h);
        preview.putExtra("imagehelpers", helpers);
        preview.putExtra("btn2", "上传");
        preview.putExtra("isshowbar", true);
        // A single upload block pointing at the seeded JPEG, with key "0" and an empty file key,
        // for BlockUploadActivity.
        ArrayList<UploadHelper> blocks = new ArrayList<>();
        UploadHelper b = new UploadHelper();
        b.key = "0";
        b.path = jpg.getPath();
        b.fileKey = "";
        blocks.add(b);
        // A blank 40x40 bitmap, wrapped twice in BitmapDrawable for ADActivity's two drawables.
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        String img = "http://img.example/wjy/1_b.png";

        // NewDynamiqueActivity appears in two rows with different arguments; each row is started
        // and built on its own, so both variants are exercised.
        openAll(main,
                row(SplashActivity.class, a -> SplashActivity.show(a, 0)),
                row(LoginActivity.class, a -> LoginActivity.show(a)),
                row(TabbedActivity.class, a -> TabbedActivity.show(a, 0)),
                row(NotificationsActivity.class, a -> start(a, NotificationsActivity.class, "default_page", 1)),
                row(ADActivity.class, a -> ADActivity.show(a, new BitmapDrawable(a.getResources(), bmp),
                        new BitmapDrawable(a.getResources(), bmp), "http://portal.example/v2/1/GetWJYDetail")),
                row(DynamiqueDetailActivity.class, a -> DynamiqueDetailActivity.show(a, 0, "20001", feedId, "")),
                row(NewDynamiqueActivity.class, a -> NewDynamiqueActivity.show(a, 0, "说说", "")),
                row(NewDynamiqueActivity.class, a -> NewDynamiqueActivity.show(a, 0, "photo", jpg.getPath())),
                row(ShowDynamiquesActivity.class, a -> ShowDynamiquesActivity.show(a, 0, "10")),
                row(GiftActivity.class, a -> start(a, GiftActivity.class)),
                row(HomeworkCheckActivity.class, a -> HomeworkCheckActivity.show(a, 0, "3001", taskId, "21", "作业")),
                row(HomeworkDetailV2Activity.class, a -> HomeworkDetailV2Activity.show(a, 0, 21, taskId, "20001")),
                row(HomeworkDetailV3Activity.class, a -> start(a, HomeworkDetailV3Activity.class, "taskid", taskId, "type", 21, "uid", "20001")),
                row(NewHomeworkActivity.class, a -> NewHomeworkActivity.show(a, 0, SelectClassActivity.H_PIC)),
                row(NoClassActivity.class, a -> NoClassActivity.show(a)),
                row(Message_TeacherActivity.class, a -> Message_TeacherActivity.show(a)),
                row(NewClassNotifyActivity.class, a -> NewClassNotifyActivity.show(a, 0, SelectClassActivity.N_CLASS)),
                row(NewPersonNotifyActivity.class, a -> NewPersonNotifyActivity.show(a)),
                row(NotifyDetailActivity.class, a -> NotifyDetailActivity.show(a, 0, noticeId, "20001")),
                row(Notify_TeacherActivity.class, a -> Notify_TeacherActivity.show(a)),
                row(AudioPlayActivity.class, a -> AudioPlayActivity.show(a, 0, mp3.getPath(), "", "20001", "", "homework", "", "", null)),
                row(AudioPreviewActivity.class, a -> AudioPreviewActivity.show(a, 0, mp3.getPath(), false)),
                row(ImagePreviewActivity.class, a -> ImagePreviewActivity.show(a, 0, preview)),
                row(PhotoPlayActivity.class, a -> PhotoPlayActivity.show(a, 0, "", img, "20001", "1", "homework", "", true)),
                row(PhotoPreviewActivity.class, a -> PhotoPreviewActivity.show(a, 0, jpg.getPath(), img)),
                row(SelectAudioActivity.class, a -> SelectAudioActivity.show(a, 0, false)),
                row(SelectClassActivity.class, a -> SelectClassActivity.show(a, 0, SelectClassActivity.H_PIC)),
                row(SelectPicActivity.class, a -> SelectPicActivity.show(a, 0, false, 9)),
                row(SelectVideoActivity.class, a -> SelectVideoActivity.show(a, 0, false)),
                row(VideoPlayActivity.class, a -> VideoPlayActivity.show(a, 0, mp4.getPath(), "", "20001", "", "homework")),
                row(VideoPreviewActivity.class, a -> VideoPreviewActivity.show(a, 0, mp4.getPath(), false)),
                row(AudioRecordActivity.class, a -> AudioRecordActivity.show(a, 0, false)),
                row(VideoRecordActivity.class, a -> VideoRecordActivity.show(a, 0, false)),
                row(ResourceActivity.class, a -> ResourceActivity.show(a)),
                row(ResourceV2Activity.class, a -> ResourceV2Activity.show(a)),
                row(ClassActivity.class, a -> ClassActivity.show(a, 0)),
                row(SettingActivity.class, a -> SettingActivity.show(a)),
                row(BlockUploadActivity.class, a -> BlockUploadActivity.show(a, 0, blocks)),
                row(SelectEditionActivity.class, a -> SelectEditionActivity.show(a, 0, jpg.getPath(), "pic")),
                row(SelectUnitActivity.class, a -> SelectUnitActivity.show(a, 0, jpg.getPath(), "pic", "010300000000000000000")),
                row(UploadActivity.class, a -> start(a, UploadActivity.class)),
                row(UploadDyActivity.class, a -> start(a, UploadDyActivity.class, "uploadHelpers", answers("20001"))),
                row(WeiboDetailActivity.class, a -> WeiboDetailActivity.show(a, 0, art.getId(), art.getTitle(), art.getContent(), art.getSmallurl())),
                row(WeibosActivity.class, a -> WeibosActivity.show(a, art)),
                row(WeibosForTeacherActivity.class, a -> WeibosForTeacherActivity.show(a)),
                row(AboutActivity.class, a -> AboutActivity.show(a)),
                row(AboutForTeacherActivity.class, a -> AboutForTeacherActivity.show(a)),
                row(DialogActivity.class, a -> DialogActivity.show(a, 0, "删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1)),
                row(DialogEditActivity.class, a -> DialogEditActivity.show(a, 0, "重命名", "", "名字", "取消", -1, "确定", -1)),
                row(ExitActivity.class, a -> ExitActivity.show(a, 0)),
                row(FeedBackActivity.class, a -> FeedBackActivity.show(a)),
                row(LicenseActivity.class, a -> LicenseActivity.show(a)),
                row(MenuTypeOneActivity.class, a -> MenuTypeOneActivity.show(a, 0, new String[]{"删除"})),
                row(PatchTestActivity.class, a -> start(a, PatchTestActivity.class)),
                row(PopmenuActivity.class, a -> PopmenuActivity.show(a, 0, "", "", "拍照", -1, "从相册选择", -1, "取消", -1)),
                row(RollActivity.class, a -> start(a, RollActivity.class)),
                row(net.fenrezo.shisheng.Activity.common.SelectClassActivity.class, a -> net.fenrezo.shisheng.Activity.common.SelectClassActivity
                        .show(a, 0, new String[]{"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"}, 8)),
                row(SendCommentActivity.class, a -> SendCommentActivity.show(a, 0, "评论", "发送", "", feedId)),
                row(UpdateActivity.class, a -> UpdateActivity.show(a, "http://portal.example/v2/guide")),
                row(WebViewActivity.class, a -> WebViewActivity.show(a, 0, "http://portal.example/v2/1/GetWJYDetail", "活动")));
    }

    @Test
    public void parentScreensOpen() throws Exception {
        // Here seedData runs before login, the reverse of the teacher test; the ids it stores are
        // read only later, inside the starters.
        seedData();
        Activity main = login("parent1", "123456");
        openAll(main,
                row(TabbedActivity.class, a -> TabbedActivity.show(a, 3)),
                row(Notify_ParentActivity.class, a -> Notify_ParentActivity.show(a)),
                row(AboutForParentActivity.class, a -> AboutForParentActivity.show(a)),
                row(HomeworkDetailV2Activity.class, a -> HomeworkDetailV2Activity.show(a, 0, 21, taskId, "30001")),
                row(UploadTaskActivity.class, a -> UploadTaskActivity.show(a, 217, answers("30001"))));
    }

    @Test
    public void teacherWithoutClassScreensOpen() throws Exception {
        Activity main = login("teacher2", "123456");
        // A teacher with no class is taken straight to NoClassV2Activity after login, and that
        // screen then serves as the starting point for both rows.
        assertTrue(main instanceof NoClassV2Activity);
        openAll(main,
                row(NoClassV2Activity.class, a -> NoClassV2Activity.show(a)),
                row(NoClassActivity.class, a -> NoClassActivity.show(a)));
    }

    /** Some content to show: teacher1's homework, class notice, circle post and personal notice to parent1; media files. */
    private void seedData() throws Exception {
        // Each call creates one item as teacher 20001 in class 3001: a homework task, a class
        // notice, a circle post and a personal notice to 30001.
        API api = API.getInstance();
        api.setTaskFileKey("20001", "21", "3001", "第一单元练习", "[]");
        api.getSetNotice("20001", "3001", "周五开家长会");
        api.setFeedFileKey("20001", "11", "3001", "今天的数学课", "[]");
        api.getSetMsg("20001", "30001", "记得带作业本", "15", "");
        // Each id is element 0 of the list that query returns, so this relies on the seeded item
        // being the first one listed; an empty list throws IndexOutOfBoundsException.
        taskId = api.getGetMyTasks("20001", "2", "3001", "0", "").getMyTaskses().get(0).getId();
        noticeId = api.getGetMyNotices("20001", "0").getMyNoticeses().get(0).getId();
        feedId = api.getGetQuansV2("20001", "3001", "0", "", "2").getQuans().get(0).getId();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        jpg = new File(dir, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // A real, decodable 40x40 JPEG at quality 90, so screens that load the image get a
            // bitmap.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        mp3 = new File(dir, "a.mp3");
        mp4 = new File(dir, "a.mp4");
        // The audio and video files hold 1024 zero bytes each; they exist so paths resolve, and
        // only the mp3 is registered with the media player shadow below.
        try (FileOutputStream out = new FileOutputStream(mp3)) { out.write(new byte[1024]); }
        try (FileOutputStream out = new FileOutputStream(mp4)) { out.write(new byte[1024]); }
        // Robolectric's MediaPlayer plays only sources it is told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The answer upload HomeworkDetailV2Activity hands to UploadTaskActivity: "task creator|task|uploader". */
    private ArrayList<UploadMessage> answers(String uid) {
        // Builds a one-element list for the upload screens; for uid "30001", u becomes "20001|" +
        // taskId + "|30001".
        ArrayList<UploadMessage> list = new ArrayList<>();
        UploadMessage m = new UploadMessage();
        m.path = jpg.getPath();
        m.s = true;
        m.u = "20001|" + taskId + "|" + uid;
        m.uid = uid;
        m.tid = taskId;
        list.add(m);
        return list;
    }

    /**
     * Rows are Object arrays, so both casts below are unchecked; a wrong pairing shows up as a
     * ClassCastException, which the per-row catch records.
     */
    @SuppressWarnings("unchecked")
    private void openAll(Activity main, Object[]... rows) {
        // The process-wide handler is swapped for this run and put back in the finally block, so
        // other tests keep their own.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // A one-slot array so the handler lambda can read the row currently running; a background
        // crash is charged to whatever row is current when the handler fires.
        Class<?>[] current = new Class<?>[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(current[0].getSimpleName() + " (background): " + cause(e)));
        try {
            for (Object[] r : rows) {
                Class<? extends Activity> cls = (Class<? extends Activity>) r[0];
                current[0] = cls;
                try {
                    // Clearing first makes getNextStartedActivity return this starter's intent
                    // rather than one left over from an earlier row.
                    shadowOf(main).clearNextStartedActivities();
                    ((Consumer<Activity>) r[1]).accept(main);
                    Intent intent = shadowOf(main).getNextStartedActivity();
                    // Fails the row if the starter started nothing or started a different class
                    // than the row names.
                    if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
                        throw new AssertionError("not started by its show(...): " + intent);
                    // setup drives the activity through create, start, post-create, resume and
                    // visible, then settle waits for its background work.
                    Robolectric.buildActivity(cls, intent).setup();
                    settle();
                } catch (Throwable e) {
                    failures.add(cls.getSimpleName() + ": " + cause(e));
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        // One failure for the whole test, listing every screen's line, e.g. "2 screens failed:"
        // followed by two lines.
        if (!failures.isEmpty()) throw new AssertionError(failures.size() + " screens failed:\n" + String.join("\n", failures));
    }

    /** Lets the screen's AsyncTasks finish and their onPostExecute run. */
    private static void settle() {
        // Only AsyncTask's shared pool is watched; work on other threads is not waited for.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        // Ends after five passes in a row with no active and no queued task, or after 15 s of wall
        // time. For example, if the pool is busy for the first two passes, quiet goes 0, 0, 1, 2,
        // 3, 4, 5 and the loop stops after the seventh pass.
        while (quiet < 5 && System.currentTimeMillis() < end) {
            // Advancing the shadow clock 50 ms runs delayed main-thread messages and posted
            // onPostExecute calls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));  // a frame too: measure and layout
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            // The real sleep gives the pool threads time to move forward between checks.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // A final idle runs anything the last finished tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reports the deepest cause, followed by the first stack frame in the app's package if one
     * exists, e.g. "java.lang.NullPointerException at net.fenrezo....(X.java:42)".
     */
    private static String cause(Throwable e) {
        Throwable root = e;
        while (root.getCause() != null && root.getCause() != root) root = root.getCause();
        StackTraceElement at = null;
        for (StackTraceElement s : root.getStackTrace())
            if (s.getClassName().startsWith("net.fenrezo")) { at = s; break; }
        return root + (at != null ? " at " + at : "");
    }
}
