/*
 * Drives start-up and login under Robolectric. The splash screen waits out its loading delay, then
 * starts either the login screen or the main screen. The login screen checks its fields before it
 * sends anything. Login state stored by one step is read by a later splash within the same test,
 * so the second splash in the first test finds the user already logged in.
 */
package net.fenrezo.shisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import net.fenrezo.shisheng.Activity.common.NoClassV2Activity;
import net.fenrezo.shisheng.utils.FileCache;
import net.fenrezo.shisheng.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job: start and log in. */
public class LoginTest extends AppTestBase {

    /**
     * Builds and starts a new splash screen, then advances the main looper's clock by exactly
     * LOADING_TIME so its delayed start fires without real waiting; the returned intent shows
     * whether it chose the login or the main screen.
     */
    private static Intent afterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.LOADING_TIME));
        return awaitStarted(splash);
    }

    @Test
    public void freshInstallLogsInAndIsRemembered() {
        Intent next = afterSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity main = login("teacher1", "123456");
        assertTrue(main instanceof TabbedActivity);
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals("王丽华", app.getUserInfo().getName());
        assertEquals(2, app.getArrClassInfos().size());
        // The login reply cached under RE_Login must hold the id 20001, the same id other tests
        // pass to the API for this account.
        assertTrue(FileCache.readFileData("RE_Login", app).contains("20001"));
        assertTrue(SharedPref.getInstance().getSharedPreferenceAsBoolean("is_login", false));
        // A non-empty LastLoginTime in the multi-process logs preferences shows the login time was
        // written.
        assertFalse(app.getSharedPreferences("logs", Context.MODE_MULTI_PROCESS).getString("LastLoginTime", "").isEmpty());

        // Started again: the splash logs in by itself and goes straight to the main screen.
        assertEquals(TabbedActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashOpensNothing() {
        // The splash is paused, stopped and destroyed before its delay runs out, so once the clock
        // passes LOADING_TIME its delayed start must find the screen gone and launch nothing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.LOADING_TIME));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAskAndSendNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty the account is asked for first; filling only the account moves
        // the prompt on to the password.
        click(login.findViewById(R.id.login_submit));
        assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.login_id)).setText("teacher1");
        click(login.findViewById(R.id.login_submit));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt may start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordSaysSoAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_id)).setText("parent1");
        ((TextView) login.findViewById(R.id.login_pass)).setText("nope");
        click(login.findViewById(R.id.login_submit));
        // awaitToast is used instead of reading the latest toast at once because the rejection
        // only comes after the server answers.
        awaitToast("用户名或密码不正确");
        assertNull(shadowOf(login).getNextStartedActivity());
        // The login screen stays open for another try.
        assertFalse(login.isFinishing());
    }

    @Test
    public void parentLandsOnMainScreenAndTeacherWithoutClassOnSetup() {
        assertTrue(login("parent1", "123456") instanceof TabbedActivity);
        // teacher2 has no class, so login lands on the class set-up screen instead of the main
        // one.
        assertTrue(login("teacher2", "123456") instanceof NoClassV2Activity);
    }
}
