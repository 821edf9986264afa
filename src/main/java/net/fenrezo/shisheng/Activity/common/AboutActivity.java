/*
 * Shows the app's version name and routes taps to the license, feedback, introduction and
 * update-check actions. The introduction opens the parent or teacher screen depending on the user
 * type. The update check runs Task_CheckVersion against the API. On a successful reply it records
 * the check time in the "logs" preferences, then forces an update screen, offers an optional
 * upgrade dialog, or reports that the app is current.
 */
package net.fenrezo.shisheng.Activity.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.re.VersionInfo_2;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.DateUtils;

public class AboutActivity extends BaseActivity implements
		View.OnClickListener
{
	public static void show(Context context)
	{
		Intent intent = new Intent(context, AboutActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	public void Back_OnClick(View view)
	{
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_other);
		findViewById(R.id.update).setOnClickListener(this);
		findViewById(R.id.intrudus).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.license).setOnClickListener(this);
		((TextView) findViewById(R.id.app_version)).setText("示例应用V"
				+ getVersionName());
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.license:
				LicenseActivity.show(this);
				break;
			case R.id.feedback:
				FeedBackActivity.show(this);
				break;
			case R.id.intrudus:
				// User type "1" opens the parent introduction; any other value, including null,
				// opens the teacher one.
				if ("1".equals(getApp().getUserInfo().getUsertype()))
				{
					AboutForParentActivity.show(this);
				}
				else
				{
					AboutForTeacherActivity.show(this);
				}
				break;
			case R.id.update:
			{
				// A running check is cancelled so two replies cannot both show dialogs or toasts.
				if (checkVersion != null && !checkVersion.isCancelled())
				{
					checkVersion.cancel(true);
				}
				checkVersion = new Task_CheckVersion();
				// These arguments are passed, but doInBackground reads the version and package
				// name again itself.
				checkVersion.execute(getVersionName(), getPackageName());
			}
				
				break;
			default:
				break;
		}
	}
	
	private String getVersionName()
	{
		// Returned unchanged if the package lookup throws.
		String sVersion = "unknown";
		try
		{
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			sVersion = packInfo.versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return sVersion;
	}
	
	private Task_CheckVersion checkVersion = null;
	
	@Override
	protected void onDestroy()
	{
		// Cancelling keeps onPostExecute from showing dialogs on a destroyed activity.
		if (checkVersion != null)
		{
			checkVersion.cancel(true);
		}
		super.onDestroy();
	}
	
	private class Task_CheckVersion extends
			AsyncTask<String, String, VersionInfo_2>
	{
		@Override
		protected void onPreExecute()
		{
			displayLoadingDlg("检查更新中...");
			super.onPreExecute();
		}
		
		@Override
		protected VersionInfo_2 doInBackground(String... params)
		{
			VersionInfo_2 versionInfo = API.getInstance().checkVersion(
					getVersionName(), getPackageName());
			return versionInfo;
		}
		
		@Override
		protected void onPostExecute(VersionInfo_2 result)
		{
			super.onPostExecute(result);
			
			if (result != null)
			{
				if (result.isSuccess())
				{
					// Only successful replies record the time, stored as CheckVersionTime in the
					// "logs" preferences; commit writes it synchronously.
					SharedPreferences logs = getSharedPreferences("logs",
							Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor editor = logs.edit();
					editor.putString("CheckVersionTime", DateUtils.getNow());
					editor.commit();

					// A forced update wins over an optional one, and opens the update screen with
					// the guide URL instead of asking.
					if (result.isForce())
					{
						UpdateActivity.show(AboutActivity.this, result.getUpdetail().getGuideurl());
					}
					else if (result.isUpgrade())
					{
						alertNewVersion(result);
					}
					else
					{
						App.showToast("已是最新版本");
					}
				}
				else
				{
					// A reply that is not successful is reported the same as no upgrade; only a
					// null reply counts as a failed check.
					App.showToast("已是最新版本");
				}
			}
			else
			{
				App.showToast("检查更新失败");
			}
			// The loading dialog is dismissed after every outcome, since each branch above returns
			// here.
			dismissLoadingDlg();
		}
	}
	
	private void alertNewVersion(final VersionInfo_2 versionInfo)
	{
		CharSequence charSequence = null;
		// "[br]" markers in the explanation become line breaks rendered as HTML; an empty
		// explanation leaves the dialog without a message.
		if(!TextUtils.isEmpty(versionInfo.getUpdetail().getUpexplain())){
			charSequence = Html.fromHtml(versionInfo.getUpdetail().getUpexplain().replace("[br]", "<br/>"));
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.new_version_to_update)
				.setMessage(charSequence)
				.setCancelable(false)
				.setNegativeButton(R.string.update_later, null)
				.setPositiveButton(R.string.update_now,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								try
								{
									// Opens the upgrade URL with whatever app handles it; any
									// failure, such as no app able to open it, is caught and
									// printed.
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getUpdetail().getUpgradeurl()));
									startActivity(intent);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}).show();
	}
}
