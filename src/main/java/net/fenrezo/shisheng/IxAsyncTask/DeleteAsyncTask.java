/*
 * Runs one of three server-side deletions on a worker thread, chosen by comparing the message's
 * type with the three constants, and stores the API answer in the message's result. The same
 * message then goes to its own handler with what set to the request code. A type matching no
 * constant leaves result untouched, but the message is still sent.
 */
package net.fenrezo.shisheng.IxAsyncTask;

import android.os.AsyncTask;
import android.os.Message;

import net.fenrezo.shisheng.messages.DeleteMessage;
import net.fenrezo.shisheng.utils.API;

public class DeleteAsyncTask extends AsyncTask<DeleteMessage,DeleteMessage,DeleteMessage> {
	
	public static final int DELETE_HOMEWORK = 1;
	public static final int DELETE_NOTIFY = 2;
	public static final int DELETE_TASK = 3;

	@Override
	protected DeleteMessage doInBackground(DeleteMessage... params) {
		// Only the first argument is read, so at least one message with a handler set must be
		// passed to execute.
		DeleteMessage obj = params[0];
		if(obj.type==DELETE_HOMEWORK){
			obj.result = API.getInstance().getDelMyTaskAnswers(obj.UserID,obj.TaskFileID);
		}else if(obj.type==DELETE_NOTIFY){
			obj.result = API.getInstance().getDelNotice(obj.UserID,obj.TaskFileID);
		}else if(obj.type==DELETE_TASK){
			obj.result = API.getInstance().getDelTask(obj.UserID,obj.TaskFileID);
		}
		Message msg = obj.handler.obtainMessage();
		msg.obj = obj;
		msg.what = obj.requestCode;
		obj.handler.sendMessage(msg);
		return null;
	}

}
