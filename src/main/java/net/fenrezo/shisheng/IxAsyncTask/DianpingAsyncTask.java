/*
 * Sends a comment text for a target id to the server off the main thread. It stores the API answer
 * in the message and posts that message to its handler under the request code.
 */
package net.fenrezo.shisheng.IxAsyncTask;

import android.os.AsyncTask;
import android.os.Message;

import net.fenrezo.shisheng.messages.DianpingMessage;
import net.fenrezo.shisheng.utils.API;

public class DianpingAsyncTask extends AsyncTask<DianpingMessage,DianpingMessage,DianpingMessage>{


	@Override
	protected DianpingMessage doInBackground(DianpingMessage... params) {
		DianpingMessage obj = (DianpingMessage) params[0];
		obj.result = API.getInstance().getSetTaskFileComment(obj.uid, obj.tid, obj.content);
		Message msg = obj.handler.obtainMessage();
		msg.obj = obj;
		msg.what = obj.requestCode;
		obj.handler.sendMessage(msg);
		return null;
	}

}
