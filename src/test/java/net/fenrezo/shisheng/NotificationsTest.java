/*
 * Checks background notifications for new homework. A connectivity broadcast makes the app's
 * receiver ask the stub server for news and post a notification, and tapping that notification
 * leads back to the homework tab. Tests first log in and wait for the main screen's poll to store
 * "ServiceTime" in the "logs" preferences. Tasks are assigned straight through the API, and posted
 * notifications are read from the shadowed notification manager.
 */
package net.fenrezo.shisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import net.fenrezo.shisheng.Activity.common.ExitActivity;
import net.fenrezo.shisheng.utils.API;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job: background notifications (IxRecevier → GetNotificationBar → IxNotifications → NotificationsActivity). */
public class NotificationsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow gives access to the posted notifications by id, and to all of them at once.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Logs in and waits for the main screen's first poll to save what the receiver needs. */
    private Activity loginAndPoll(String account) {
        Activity main = login(account, "123456");
        SharedPreferences logs = app.getSharedPreferences("logs", Context.MODE_MULTI_PROCESS);
        // An empty or missing "ServiceTime" means the first poll has not finished. The receiver
        // runs only after that value is saved.
        await(() -> !logs.getString("ServiceTime", "").isEmpty());
        return main;
    }

    private static void assignTask() {
        // Assigns a task to class 3001 through the API, so the receiver has something new to
        // report. The assertion stops the test if the server does not answer "1".
        assertEquals("1", API.getInstance().setTaskFileKey("20001", "21", "3001", "朗读第三课", "[]").getState());
    }

    /** Sends the broadcast, then waits long enough for the receiver's request to come back. */
    private void broadcast() {
        // Used where the expected outcome is that nothing gets posted: with nothing to wait for,
        // the test waits one second of wall-clock time for the receiver's request to finish.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void newTaskIsNotifiedAndOpensTheHomeworkTab() {
        Activity main = loginAndPoll("parent1");
        assignTask();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Notification id 1 is where the new-homework notification appears, once the receiver's
        // request comes back.
        await(() -> notifications.getNotification(1) != null);
        Notification n = notifications.getNotification(1);
        assertEquals("新作业", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("老师布置了1项新作业", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent inside the notification's PendingIntent opens the forwarding screen,
        // which starts the main screen.
        Activity forward = open(shadowOf(n.contentIntent).getSavedIntent());
        Intent tabbed = awaitStarted(forward);
        assertEquals(TabbedActivity.class.getName(), tabbed.getComponent().getClassName());
        new Instrumentation().callActivityOnNewIntent(main, tabbed);      // what the system does for a running singleTask screen
        // Page 1 of the pager is the homework tab, and its title is shown in tab_title.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("电子作业", text(main, R.id.tab_title));
    }

    @Test
    public void tapWhenTheAppIsNotRunningGoesThroughTheSplash() {
        loginAndPoll("parent1");
        ((App) app).getArrClassInfos().clear();                       // a new process keeps only the saved login
        // Simulates a tap in a fresh process: with the class list emptied, the forwarding screen
        // sends the user through the splash instead.
        Intent tap = new Intent(app, NotificationsActivity.class).putExtra("default_page", 1);
        Intent splash = awaitStarted(open(tap));
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The requested page travels on to the splash, so it can still be opened after the splash.
        assertEquals(1, splash.getIntExtra("default_page", 0));
    }

    @Test
    public void polledTooRecentlySendsNothing() {
        loginAndPoll("parent1");
        broadcast();
        // Right after the login poll, a broadcast still posts something. Those notifications are
        // cleared so the next check starts empty.
        assertFalse(notifications.getAllNotifications().isEmpty());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        assignTask();
        broadcast();
        // A task assigned right after a poll is not reported by an immediate second broadcast.
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void notLoggedInSendsNothing() {
        // Before any login, the broadcast posts nothing even though a task is waiting.
        assignTask();
        broadcast();
        assertTrue(notifications.getAllNotifications().isEmpty());

        // Logged out through the settings: the saved user stays in "logs", but nothing is polled.
        Activity main = loginAndPoll("parent1");
        click(main.findViewById(R.id.bar_tab4));
        click(main.findViewById(R.id.my_setting));
        Activity settings = open(awaitStarted(main));
        click(settings.findViewById(R.id.tv_exit));
        Intent exit = awaitStarted(settings);
        // Exiting from settings goes through a confirmation screen. Result 1 is passed back to go
        // ahead with the logout.
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        shadowOf(settings).receiveResult(exit, 1, null);
        assignTask();
        broadcast();
        // After logout the saved user is still there, but the broadcast posts nothing.
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
