/*
 * Polls the server for notification-bar items on each broadcast and posts them as system
 * notifications. It reads the saved login and timing values from the "logs" preferences and
 * returns early unless the user is logged in and CheckTime allows a request; the network call then
 * runs on a new thread. FailedTime is stamped before every request and FreshTime only after a
 * state "1" reply, so CheckTime spaces out both successful and unsuccessful attempts. Each item is
 * shown through IxNotifications.Show, with its localtype as the notification ID.
 */
package net.fenrezo.shisheng.receviers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.LinkedList;

import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.Notification;
import net.fenrezo.shisheng.model.re.RE_GetNotificationBar;
import net.fenrezo.shisheng.notifications.IxNotifications;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.DateUtils;
import net.fenrezo.shisheng.utils.SharedPref;

public class IxRecevier extends BroadcastReceiver 
{	
	@Override
	public void onReceive(final Context context, Intent intent) 
	{				
		final Context TheContext = context;
		
		
    	// 读取配置文件
        final SharedPreferences logs = context.getSharedPreferences("logs", Context.MODE_MULTI_PROCESS); 	       
		 		    	
		// 已经保存的用户信息
		final String ID = logs.getString("ID", "");		
		final String Type = logs.getString("Type", "");		
		final String GradeClass = logs.getString("GradeClass", "");		
		final String Time = logs.getString("Time", "");		
		final String ServiceTime = logs.getString("ServiceTime", "");	
		final String FreshTime = logs.getString("FreshTime", "");	
		final String FailedTime = logs.getString("FailedTime", "");	
		
		
		// 当前时间
		final String NowTime = DateUtils.getNow();
		
		final String NAME = logs.getString("NAME", "");	
		final String WeiboTime = logs.getString("WeiboTime", "");	
		final String HomeworkTime = logs.getString("HomeworkTime", "");	
		

		// 判断是否登录，没有登录的话就跳过
		if(ID.equals("") || ServiceTime.equals("") || !SharedPref.getInstance().getSharedPreferenceAsBoolean("is_login", false))
			return;	
		
		// 距上次成功刷新不足1小时或距上次失败不足10分钟则跳过
		if(!CheckTime(FreshTime, NowTime, FailedTime))
			return;
		
		
		
		// 开始一株线程做请求
		new Thread()
		{
			@Override
			public void run()
			{
				// 先写入一下时间
				WriteFailedTime(logs);
				
				//发送推送
				LinkedList<Integer> HistoryID = new LinkedList<Integer>();
				// The last argument joins ServiceTime and WeiboTime with a pipe, e.g. "A|B"; an
				// empty WeiboTime still sends "A|".
				RE_GetNotificationBar NOTY = API.getInstance().getNotificationBar(ID, Type, GradeClass, ServiceTime + "|" + WeiboTime);
				if(NOTY != null && NOTY.getState().equals("1"))	
				{
					// 写入
					WriteTime(logs);
					
					if(NOTY.getNotification() != null && NOTY.getNotification().size() > 0)
					{
						int id;
						int Default_Page;
						for(Notification n : NOTY.getNotification())
						{
							// An empty localtype maps to ID 0, and any other value must parse as
							// an int or parseInt throws. HistoryID drops repeats within one reply,
							// and notify replaces an earlier tray entry that has the same ID.
							id = TextUtils.isEmpty(n.getLocaltype()) ? 0 : Integer.parseInt(n.getLocaltype());
							if(!HistoryID.contains(id))
							{
								HistoryID.add(id);
								
								// 处理
								Default_Page = 0;
								// Type "1" opens page 1, "2" opens page 2, and any other type
								// opens page 0.
								if(n.getType().equals("1"))
									Default_Page = 1;
								else if(n.getType().equals("2"))
									Default_Page = 2;
								
								// The title serves as both ticker and title, and every "{X}" in
								// the content is replaced by the count.
								IxNotifications.Show(TheContext, id, R.drawable.ic_launcher, n.getTitle(), n.getTitle(),n.getContet().replace("{X}", n.getCount())
										, Default_Page);
							}
						}
					}

				}
				
				if(GetDays(Time, NowTime) >= 3)
				{
				}
			}
		}.start();
	}	
	
	
	/**
	 * 检查上次请求时间和失败时间
	 * @param FreshTime 上次定时器安排请求时间
	 * @param NowTime 当前时间
	 * @param FailedTime 定时器请求失败时间
	 * @return		true:可以请求		false:不可请求
	 */
	private boolean CheckTime(String FreshTime, String NowTime, String FailedTime)
	{
		if(FreshTime.equals("") || NowTime.equals("") || TextUtils.isEmpty(FailedTime))
			return true;
		// Both gaps must be exceeded: with FreshTime 2 h ago and FailedTime 5 min ago, the 600000
		// ms gap is not reached, so the method returns false.
		if(DateUtils.getBetweenTime(FreshTime, NowTime) > 3600000 && DateUtils.getBetweenTime(FailedTime, NowTime) > 600000) 
			return true;
		return false;
	}
	
	private long GetDays(String Time, String NowTime)
	{
		if(Time.equals("") || NowTime.equals(""))
			return 0;
	
		return DateUtils.getBetweenDay(Time, NowTime);	
	}
	
	private void WriteTime(SharedPreferences logs)
	{
		SharedPreferences.Editor editor = logs.edit();
		editor.putString("FreshTime", DateUtils.getNow());
		editor.commit();
	}
	
	
	private void WriteFailedTime(SharedPreferences logs)
	{
		SharedPreferences.Editor editor = logs.edit();
		editor.putString("FailedTime", DateUtils.getNow());
		editor.commit();
	}

}
