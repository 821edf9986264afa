package net.fenrezo.shisheng.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.fenrezo.shisheng.NotificationsActivity;

public class IxNotifications {

	/**
	 * Posts a notification that opens NotificationsActivity with Default_Page as the
	 * "default_page" extra. Reusing an ID replaces the earlier notification with that ID.
	 */
	public static void Show(Context TheContext, int ID, int Icon, CharSequence Ticker, CharSequence Title, CharSequence Text, int Default_Page)
	{
        // Get a reference to the NotificationManager:
        NotificationManager mNotificationManager = (NotificationManager)TheContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Instantiate the Notification:

        long when = System.currentTimeMillis();

        
        // Define the Notification's expanded message and Intent:
        Context context = TheContext;
        Intent notificationIntent = new Intent(TheContext, NotificationsActivity.class);
        notificationIntent.putExtra("default_page", Default_Page);
        // The notification's ID is the request code, so each notification keeps its own default_page
        // (extras play no part in matching PendingIntents).
        PendingIntent contentIntent = PendingIntent.getActivity(TheContext, ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context).setSmallIcon(Icon).setTicker(Ticker).setWhen(when)
                .setContentTitle(Title).setContentText(Text).setContentIntent(contentIntent).build();
        // This is an assignment, not an OR, so auto-cancel is the only flag set. Tapping the
        // notification dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        
        
        // Pass the Notification to the NotificationManager:
        mNotificationManager.notify(ID, notification);
	}
}
