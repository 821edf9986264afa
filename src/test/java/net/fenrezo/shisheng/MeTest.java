/*
 * Walks the Me tab and the screens it leads to: settings, logout with its confirm screen, about,
 * licence and feedback. meTab and follow chain the navigation, so each step opens the activity the
 * previous click started. Results from the confirm screen are handed back by hand with
 * receiveResult, and the main looper is idled so the settings screen's handler runs. A fresh
 * splash start then shows which login state and settings survive a restart.
 */
package net.fenrezo.shisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import net.fenrezo.shisheng.Activity.Setting.SettingActivity;
import net.fenrezo.shisheng.Activity.common.AboutActivity;
import net.fenrezo.shisheng.Activity.common.AboutForParentActivity;
import net.fenrezo.shisheng.Activity.common.AboutForTeacherActivity;
import net.fenrezo.shisheng.Activity.common.ExitActivity;
import net.fenrezo.shisheng.Activity.common.FeedBackActivity;
import net.fenrezo.shisheng.Activity.common.LicenseActivity;
import net.fenrezo.shisheng.ui.MyCheckBox;
import net.fenrezo.shisheng.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Me tab — settings, logout, about, licence, feedback. */
public class MeTest extends AppTestBase {

    /** Opens the Me tab of the main screen. */
    private static TabbedActivity meTab(Activity main) {
        TabbedActivity tab = (TabbedActivity) main;
        click(tab.findViewById(R.id.bar_tab4));
        // The Me page's views may be built after the tab click, so it waits until the settings
        // entry exists.
        await(() -> tab.findViewById(R.id.my_setting) != null);
        return tab;
    }

    /** Clicks the entry on from and opens the screen it starts. */
    private static <T extends Activity> T follow(Activity from, int id) {
        // The generic return lets callers assign the opened screen to the activity class they
        // expect; a wrong screen fails with a ClassCastException at that assignment.
        click(from.findViewById(id));
        return open(awaitStarted(from));
    }

    private static boolean checked(Activity a, int id) {
        // Settings rows use MyCheckBox, so the view is cast to it to read the tick.
        return ((MyCheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void changeSettingThenLogOutLandsOnLoginScreen() {
        TabbedActivity main = meTab(login("parent1", "123456"));
        assertEquals("李明轩", text(main, R.id.user_name));
        // A parent does not see the course and class entry.
        assertEquals(View.GONE, main.findViewById(R.id.my_course_and_class).getVisibility());
        // About is opened first so the test can later check that logout closes it as well.
        AboutActivity about = follow(main, R.id.my_other);

        SettingActivity setting = follow(main, R.id.my_setting);
        assertTrue(checked(setting, R.id.check_alert));
        assertFalse(checked(setting, R.id.check_setting_pic));
        // Tapping the whole row toggles its checkbox.
        click(setting.findViewById(R.id.ll_setting_pic));
        assertTrue(checked(setting, R.id.check_setting_pic));

        click(setting.findViewById(R.id.tv_exit));
        Intent ask = awaitStarted(setting);
        ExitActivity exit = open(ask);
        click(exit.findViewById(R.id.btn_ok));
        // Robolectric does not pass the confirm screen's result back by itself, so the code set by
        // OK is fed to the settings screen, and idling lets its handler run.
        shadowOf(setting).receiveResult(ask, shadowOf(exit).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertTrue(main.isFinishing());
        assertTrue(about.isFinishing());             // every open screen is closed
        // The default of true means this passes only if false was actually stored.
        assertFalse(SharedPref.getInstance().getSharedPreferenceAsBoolean("is_login", true));

        // The next start goes to the login screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.LOADING_TIME));
        assertEquals(LoginActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void settingsAreKeptAcrossARestart() {
        SettingActivity setting = follow(meTab(login("teacher1", "123456")), R.id.my_setting);
        click(setting.findViewById(R.id.ll_alert));       // alerts off also turns sound and vibration off
        click(setting.findViewById(R.id.ll_alert_sound));  // refused while alerts are off
        click(setting.findViewById(R.id.ll_setting_video));
        assertFalse(checked(setting, R.id.check_alert_sound));

        // Started again: the splash logs in by itself and the settings show what was chosen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.LOADING_TIME));
        // The splash starts the main screen, which is opened and taken to its settings as before.
        SettingActivity again = follow(meTab(open(awaitStarted(splash))), R.id.my_setting);
        assertFalse(checked(again, R.id.check_alert));
        assertFalse(checked(again, R.id.check_alert_sound));
        assertFalse(checked(again, R.id.check_alert_vibration));
        // Only the video choice was turned on; audio stays unticked.
        assertTrue(checked(again, R.id.check_setting_video));
        assertFalse(checked(again, R.id.check_setting_audio));
    }

    @Test
    public void cancelledLogoutKeepsTheUserLoggedIn() {
        TabbedActivity main = meTab(login("teacher1", "123456"));
        SettingActivity setting = follow(main, R.id.my_setting);
        click(setting.findViewById(R.id.tv_exit));
        Intent ask = awaitStarted(setting);
        ExitActivity exit = open(ask);
        // Cancel sets a result the settings screen must treat as no logout.
        click(exit.findViewById(R.id.btn_cancel));
        shadowOf(setting).receiveResult(ask, shadowOf(exit).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(setting).getNextStartedActivity());
        assertFalse(setting.isFinishing());
        assertFalse(main.isFinishing());
        // With a default of false here, the assertion needs a stored true.
        assertTrue(SharedPref.getInstance().getSharedPreferenceAsBoolean("is_login", false));
    }

    @Test
    public void aboutShowsVersionChecksUpdateAndOpensLicenceAndIntro() {
        TabbedActivity main = meTab(login("teacher1", "123456"));
        // For a teacher the Me tab's about entry opens the teacher version.
        assertTrue(follow(main, R.id.my_about) instanceof AboutForTeacherActivity);

        AboutActivity about = follow(main, R.id.my_other);
        // The about screen shows the app name with the installed version 2.3.0.
        assertEquals("示例应用V2.3.0", text(about, R.id.app_version));
        click(about.findViewById(R.id.update));
        awaitToast("已是最新版本");
        LicenseActivity licence = follow(about, R.id.license);
        assertTrue(text(licence, R.id.license).startsWith("首部及导言"));
        assertTrue(follow(about, R.id.intrudus) instanceof AboutForTeacherActivity);
        assertTrue(follow(about, R.id.feedback) instanceof FeedBackActivity);

        // Logging in again as a parent makes the same entry open the parent version.
        TabbedActivity parent = meTab(login("parent1", "123456"));
        assertTrue(follow(parent, R.id.my_about) instanceof AboutForParentActivity);
    }

    @Test
    public void emptyFeedbackIsNotSentAndTextIs() {
        FeedBackActivity feedback = follow(meTab(login("parent1", "123456")), R.id.my_feedback);
        ((TextView) feedback.findViewById(R.id.fankui_text)).setText("   ");
        click(feedback.findViewById(R.id.praising_btn));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((TextView) feedback.findViewById(R.id.fankui_text)).setText("作业提醒很好用");
        click(feedback.findViewById(R.id.praising_btn));
        // Real text is sent, and the screen closes after the success toast.
        awaitToast("发送成功");
        assertTrue(feedback.isFinishing());
    }
}
