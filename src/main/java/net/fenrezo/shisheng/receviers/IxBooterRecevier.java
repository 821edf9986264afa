/*
 * BroadcastReceiver whose onReceive has an empty body, so every broadcast it receives is ignored.
 */
package net.fenrezo.shisheng.receviers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IxBooterRecevier extends BroadcastReceiver {

	  @Override
	  public void onReceive(Context context, Intent intent) 
	  {
	  }
	}
