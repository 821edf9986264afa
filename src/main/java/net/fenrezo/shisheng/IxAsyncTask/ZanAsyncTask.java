/*
 * Sends a support request built from the message's uid, type, rid and opt on a worker thread. It
 * stores the API answer in re_setSupport and posts the message to its handler under the request
 * code.
 */
package net.fenrezo.shisheng.IxAsyncTask;

import android.os.AsyncTask;
import android.os.Message;

import net.fenrezo.shisheng.messages.ZanMessage;
import net.fenrezo.shisheng.utils.API;

public class ZanAsyncTask extends AsyncTask<ZanMessage,ZanMessage,ZanMessage> {

	@Override
	protected ZanMessage doInBackground(ZanMessage... params) {
		ZanMessage obj = params[0];
		obj.re_setSupport = API.getInstance().getSetSupport(obj.uid, obj.type, obj.rid, obj.opt);
		Message msg = obj.handler.obtainMessage();
		msg.obj = obj;
		msg.what = obj.requestCode;
		obj.handler.sendMessage(msg);
		return null;
	}

}
