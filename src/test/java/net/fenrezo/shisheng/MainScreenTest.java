/*
 * Exercises the main tabbed screen after login: the tabs and the pager that will not swipe,
 * check-in, the version check, the login ad, banners, message badges and the back key. The version
 * check is tried in its optional, forced, up-to-date and failing forms. Most tests first shape the
 * server's replies with resetWith or resetServer, then log in. They then wait for toasts, dialogs
 * and started activities with the await helpers, since much of the screen's work finishes off the
 * main thread.
 */
package net.fenrezo.shisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import net.fenrezo.shisheng.Activity.AD.ADActivity;
import net.fenrezo.shisheng.Activity.common.UpdateActivity;
import net.fenrezo.shisheng.Activity.common.WebViewActivity;
import net.fenrezo.shisheng.ui.ViewPager;
import net.fenrezo.shisheng.utils.API;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: the main screen (tabs, check-in, badges, login ad, version check, banners, back key). */
public class MainScreenTest extends AppTestBase {

    /**
     * Version reply template: the first %s is the newest version and the second the force_below
     * bound. Against the installed 2.3.0 shown on the about screen, current 2.4.0 with force_below
     * 1.0.0 offers an optional update, while force_below 2.4.0 puts 2.3.0 below the bound and
     * forces the update screen.
     */
    private static final String VERSION = "{\"current\":\"%s\",\"force_below\":\"%s\",\"explain\":\"1. 新增作业点评提醒\","
            + "\"url\":\"http://portal.example/download/shisheng.apk\",\"guide\":\"http://portal.example/v2/guide\"}";

    /** Lets background work that shows nothing finish. */
    private static void settle() {
        // Waits half a second of wall-clock time, not looper time, because the work it lets finish
        // runs on other threads.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void teacherSwitchesTabsAndChecksInOnce() {
        Activity main = login("teacher1", "123456");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // A touch on the pager is not consumed on the first page; the same check after the tab
        // tour shows swiping stays off.
        assertFalse("the first page does not swipe", pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        String[] titles = {"全部班级", "电子作业", "微教育", "我的"};
        int[] tabs = {R.id.bar_tab2, R.id.bar_tab3, R.id.bar_tab4, R.id.bar_tab1};
        for (int i = 0; i < 4; i++) {
            // Each click moves one page on: tab2 gives page 1, tab3 page 2, tab4 page 3, and tab1
            // wraps back to page 0 through (i + 1) % 4.
            int page = (i + 1) % 4;
            click(main.findViewById(tabs[i]));
            assertEquals(page, pager.getCurrentItem());
            assertEquals(titles[page], text(main, R.id.tab_title));
        }
        assertFalse("swiping does not page", pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));

        // The check-in panel shows before checking in; a successful check-in awards points and
        // hides it.
        View pan = main.findViewById(R.id.signup_pan);
        assertEquals(View.VISIBLE, pan.getVisibility());
        click(main.findViewById(R.id.btn_signup_index));
        awaitToast("积分+5");
        assertEquals(View.GONE, pan.getVisibility());

        click(main.findViewById(R.id.bar_tab4));
        View button = main.findViewById(R.id.btn_signup);
        // On the Me tab the check-in button already carries the disabled drawable, and pressing it
        // only reports that today's check-in is done.
        assertEquals(R.drawable.btn_signup_more_disabled, shadowOf(button.getBackground()).getCreatedFromResId());
        click(button);
        awaitToast("今日已签到");

        // Back leaves page 3 for page 0, and on page 0 sends the app home.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, pager.getCurrentItem());
        // On page 0 back starts the home screen instead of finishing, so the activity stays alive.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void versionCheckOptionalForcedUpToDateAndFailing() throws Exception {
        resetWith("{\"version\":" + String.format(VERSION, "2.4.0", "1.0.0") + "}");
        Activity main = login("teacher1", "123456");
        // The optional-update dialog comes up asynchronously after login, so the test waits for it
        // before reading its message.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新增作业点评提醒"));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Accepting opens the download url from the reply.
        assertEquals("http://portal.example/download/shisheng.apk", shadowOf(main).getNextStartedActivity().getDataString());

        resetWith("{\"version\":" + String.format(VERSION, "2.4.0", "2.4.0") + "}");
        main = login("teacher1", "123456");
        // With force_below equal to current, login goes on to the update screen instead, which
        // shows the guide url.
        Activity update = open(awaitStarted(main));
        assertTrue(update instanceof UpdateActivity);
        assertEquals("http://portal.example/v2/guide", text(update, R.id.update_url));

        resetServer();
        main = login("teacher1", "123456");
        // settle lets the background work after login run its course before the manual check is
        // made from the Me tab.
        settle();
        click(main.findViewById(R.id.bar_tab4));
        click(main.findViewById(R.id.my_update));
        awaitToast("已是最新版本");

        // With the server's update call set to fail, the same button reports that the check
        // failed.
        resetWith("{\"down\":[\"update\"]}");
        click(main.findViewById(R.id.my_update));
        awaitToast("检查更新失败");
    }

    @Test
    public void loginAdOpensItsLinkAndCloses() throws Exception {
        // show set to 1 makes login open the ad screen, whose picture and close button both get
        // images from the given urls.
        resetWith("{\"ad\":{\"show\":\"1\",\"img\":\"http://img.example/ad/1.png\",\"closeimg\":\"http://img.example/ad/close.png\","
                + "\"location\":\"http://portal.example/v2/1/GetWJYDetail\"}}");
        Activity main = login("parent1", "123456");
        Activity ad = open(awaitStarted(main));
        assertTrue(ad instanceof ADActivity);
        assertNotNull(ad.findViewById(R.id.ad_image).getBackground());
        assertNotNull(ad.findViewById(R.id.ad_close).getBackground());
        click(ad.findViewById(R.id.ad_image));
        Intent link = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://portal.example/v2/1/GetWJYDetail", link.getDataString());
        click(ad.findViewById(R.id.ad_close));
        // The close button finishes the ad screen.
        assertTrue(ad.isFinishing());
    }

    @Test
    public void adLinkThatNoAppOpensLeavesTheAdUp() throws Exception {
        // This location has no scheme, so no activity can handle a view intent for it.
        resetWith("{\"ad\":{\"show\":\"1\",\"img\":\"http://img.example/ad/1.png\",\"closeimg\":\"http://img.example/ad/close.png\","
                + "\"location\":\"portal.example/v2/1/GetWJYDetail\"}}");
        Activity ad = open(awaitStarted(login("parent1", "123456")));
        // From here Robolectric throws when an intent resolves to no activity, so the click below
        // takes the failure path, and the ad screen must stay open through it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(ad.findViewById(R.id.ad_image));
        assertTrue(!ad.isFinishing());
    }

    @Test
    public void bannersOpenTheirUrls() throws Exception {
        resetWith("{\"activity\":{\"img\":\"http://img.example/hd/1.png\",\"url\":\"http://portal.example/hd\"},"
                + "\"homework_activity\":{\"text\":\"本周作业明细\",\"url\":\"http://portal.example/hw\"}}");
        Activity main = NoticeTest.loginAsOnDevice("teacher1");
        View banner = main.findViewById(R.id.hd_image);
        // The banner stays hidden until its data arrives, so the test waits for it to turn
        // visible.
        await(() -> banner.getVisibility() == View.VISIBLE);
        click(banner);
        Intent web = awaitStarted(main);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The banner's url reaches the web screen as the url extra.
        assertEquals("http://portal.example/hd", web.getStringExtra("url"));

        click(main.findViewById(R.id.bar_tab2));
        // The homework banner on the second tab shows the text from homework_activity once it has
        // loaded.
        await(() -> "本周作业明细".equals(text(main, R.id.text_for_teacher)));
        click(main.findViewById(R.id.text_for_teacher));
        assertEquals("http://portal.example/hw", awaitStarted(main).getStringExtra("url"));
    }

    @Test
    public void parentBadgesShowCountsAlertAndHideAtZero() {
        API api = API.getInstance();
        // Sends one message for the parent before login; a state of 1 is what a successful call
        // returns here.
        assertEquals("1", api.getSetMsg("20001", "30001", "请带水彩笔", "15", "").getState());

        Activity main = login("parent1", "123456");
        View tabBadge = main.findViewById(R.id.tab_newmsg_num);
        await(() -> tabBadge.getVisibility() == View.VISIBLE);
        assertEquals("1", text(main, R.id.tab_newmsg_num));
        TextView title = main.findViewById(R.id.tab_title);
        // With a single class, the title must be wide enough for the whole measured class name.
        assertTrue("the one class's name fits", title.getWidth() >= title.getPaint().measureText(text(main, R.id.tab_title)));
        // New messages found at login also vibrate the device for 500 ms.
        assertEquals(500, shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Vibrator.class)).getMilliseconds());

        // The message is read elsewhere and a class notice comes: the next poll, ten minutes on, hides the one badge and shows the other.
        api.getGetMyMsgs("30001", "10", "0");
        assertEquals("1", api.getSetNotice("20001", "3001", "周五春游").getState());
        long start = SystemClock.uptimeMillis();
        // Allows up to 3000 one-second steps of looper time, 50 minutes, for the badge to go; the
        // 1 ms real sleep in each step gives background threads room to run between steps.
        for (int i = 0; i < 3000 && tabBadge.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try { Thread.sleep(1); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertEquals(View.GONE, tabBadge.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.action_message).getVisibility());
        assertEquals("1", text(main, R.id.count_new_message));
        // At least nine minutes of looper time must have passed, so the change cannot come from an
        // early refresh.
        assertTrue(SystemClock.uptimeMillis() - start >= 9 * 60 * 1000);
    }
}
