/*
 * Shows one notice that is loaded in the background, lets the current user like or unlike it, and
 * lets the notice's author delete it after a confirmation. Each background task reports to the
 * single `handler`: the load task sends UPDATE, the like tasks send what 110, and the delete task
 * sends D_NOTIFYED. The handler fills in or updates the views, then passes results on to
 * TabbedActivity.main_handler so the tab screen can react. Deleting takes a round trip through
 * DialogActivity: request code 212 must come back with result code 2 before the delete task
 * starts.
 */
package net.fenrezo.shisheng.Activity.Notify;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.IxAsyncTask.DeleteAsyncTask;
import net.fenrezo.shisheng.IxAsyncTask.ZanAsyncTask;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.TabbedActivity;
import net.fenrezo.shisheng.messages.DeleteMessage;
import net.fenrezo.shisheng.messages.ZanMessage;
import net.fenrezo.shisheng.model.re.RE_GetNoticeDetail;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.TextUtil;

public class NotifyDetailActivity extends BaseActivity {

	/**
	 * Used both as the request code given to DeleteAsyncTask and as the what value the handler
	 * checks for the delete reply.
	 */
	public static final int D_NOTIFYED = 1111;
	/**
	 * The what value of the message that Task_LoadDetail.onPostExecute sends with the loaded
	 * detail.
	 */
	private static final  int UPDATE =1;
	
	/**
	 * The "id" extra is the notice id used for loading, liking and deleting. The caller gets
	 * RESULT_OK when the notice turns out to be gone and RESULT_CANCELED from the back button.
	 */
	public static void show(Activity activity,int requestCode,String id,String uid){
		Intent intent=new Intent(activity, NotifyDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("id", id);		
		intent.putExtra("uid", uid);		
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * The notice id taken from the intent in onCreate, read later by Zan_Click, UnZan_Click and
	 * the delete request.
	 */
	String id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_notify_detail);
		
		// The content stays hidden until the UPDATE branch has filled every field; that branch
		// makes notify_view visible again.
		this.findViewById(R.id.notify_view).setVisibility(View.GONE);
		
		id=this.getIntent().getStringExtra("id");
		   this.getIntent().getStringExtra("uid");
		   
		   //加载明细
		   new Task_LoadDetail().execute(new String[]{id,((App)getApplicationContext()).getUserInfo().getUid()});
		
	}
	 /**
	  * Loads the detail in the background, with params[0] as the notice id and params[1] as the
	  * current user's uid. A loading dialog shows from onPreExecute until onPostExecute.
	  */
	 private class Task_LoadDetail extends AsyncTask<String, String, RE_GetNoticeDetail>{
		 
		 @Override
		protected void onPreExecute() {
			NotifyDetailActivity.this.displayLoadingDlg("加载中...");
			super.onPreExecute();
		}
			@Override
			protected RE_GetNoticeDetail doInBackground(String... params) {
				// The API takes the uid first, then the notice id and the user type, which is the
				// reverse of the params order.
				RE_GetNoticeDetail re_getNoticeDetail= API.getInstance().getGetNoticeDetail(params[1],params[0],((App)NotifyDetailActivity.this.getApplicationContext()).getUserInfo().getUsertype());
				return re_getNoticeDetail ;
			}
			@Override
			protected void onPostExecute(RE_GetNoticeDetail result) {
				super.onPostExecute(result);
				dismissLoadingDlg();
				// The result goes to the handler even when it is null; the UPDATE branch checks
				// for null.
				Message msg=handler.obtainMessage();
				msg.what=UPDATE;
				msg.obj=result;
				handler.sendMessage(msg);
			}
		}

 
     /**
      * Runs on the main thread and sorts replies by msg.what: D_NOTIFYED for delete, 110 for like
      * or unlike, UPDATE for the loaded detail.
      */
     Handler handler = new Handler(){	       	
 		@Override
 		public void handleMessage(Message msg) {
 			// A delete reply with state "1" means success. Any other state, or a null result,
 			// leaves the screen as it is.
 			if(msg.what==D_NOTIFYED){
 	         	DeleteMessage m=(DeleteMessage)msg.obj;
 	         	
 	         	if (m.result==null){
                     
                 }
                 else
                 {
                 	if ( m.result.getState().equals("1")){
                 		
                     
                 		// The same DeleteMessage goes on to the tab screen before this activity
                 		// closes, so the tab screen can act on the deletion.
                 		Message ms= TabbedActivity.main_handler.obtainMessage();
                 		ms.obj=m;
                 		ms.what=TabbedActivity.D_NOTIFYED;
                            TabbedActivity.main_handler.sendMessage(ms);
                         	 
                         	finish();
                 	}
                 	else{
                 	
                 	}
                 }
 			}
 			else if(msg.what==110){
 				
 				// A like or unlike reply. opt is "1" from Zan_Click and "2" from UnZan_Click, and
 				// m.view is the container found by their getParent chains.
 				ZanMessage m=(ZanMessage)msg.obj;
 				
 				// With no server response, the buttons and liker text keep their current state,
 				// but the view is still re-enabled below.
 				if (m.re_setSupport!=null){
 						if (m.opt.equals("1")){         							
 								//成功时
 								if (m.re_setSupport.getState().equals("1")) {
 									// After a successful like, the like button is swapped for the
 									// unlike button; a successful unlike does the opposite.
 									m.view.findViewById(R.id.btn_zan).setVisibility(View.GONE);	         									
 									m.view.findViewById(R.id.btn_zan_un).setVisibility(View.VISIBLE);	         									
 								}
 						} 
 						else{         							
 								if (m.re_setSupport.getState().equals("1"))  {
 									m.view.findViewById(R.id.btn_zan_un).setVisibility(View.GONE);	         									
 									m.view.findViewById(R.id.btn_zan).setVisibility(View.VISIBLE);	         									
 								}
 						}
 						
 						//推荐人
	 						if (m.re_setSupport.getState().equals("1")){
	 							
	 							// An empty support list hides the liker icon and both name views.
	 							// A non-empty one shows the icon and the short name view only.
	 							if (m.re_setSupport.getSupportlist().equals("")){
	 								m.view.findViewById(R.id.zan_ic).setVisibility(View.GONE);
	 	     						((TextView)(m.view.findViewById(R.id.zan_person))).setVisibility(View.GONE);
	 	     						((TextView)(m.view.findViewById(R.id.zan_person_total))).setVisibility(View.GONE);
	 							}
	 							else{
	 								m.view.findViewById(R.id.zan_ic).setVisibility(View.VISIBLE);
	 	     						((TextView)(m.view.findViewById(R.id.zan_person))).setVisibility(View.VISIBLE);
	 							}
	 						
 						}
	 						
	 						// Both name views are rebuilt from the new support list and count.
	 						// Show_Zan and Hide_Zan switch between these two renderings.
	 						if (m.re_setSupport.getState().equals("1")){
	 							((TextView)(m.view.findViewById(R.id.zan_person))).setText(TextUtil.getNameByNum(m.re_setSupport.getSupportlist(),3,false,m.re_setSupport.getSupportnum()));
         						((TextView)(m.view.findViewById(R.id.zan_person_total))).setText(TextUtil.getNameByNum(m.re_setSupport.getSupportlist(),0,true,m.re_setSupport.getSupportnum()));
	 						}
 						
 						
 				}
 				
 				// Undoes the setEnabled(false) done in Zan_Click and UnZan_Click, whether or not
 				// the request succeeded.
 				m.view.setEnabled(true);
 				
 				// A new Message is built with the same what and obj, because msg is still being
 				// dispatched and cannot be sent on.
 				Message ms= TabbedActivity.main_handler.obtainMessage();
         		ms.obj=msg.obj;
         		ms.what=msg.what;
                    TabbedActivity.main_handler.sendMessage(ms);
 			}
 			else  if (msg.what == UPDATE) {
	            // A null result does nothing. The loading dialog is already gone and the content
	            // stays hidden.
	            if (msg.obj != null) {
	                RE_GetNoticeDetail getNoticeDetail = (RE_GetNoticeDetail) msg.obj;
	                // Any state other than "1" is handled as a deleted notice in the else branch.
	                if (getNoticeDetail != null && "1".equals(getNoticeDetail.getState())) {
		                	
		                	((TextView)(NotifyDetailActivity.this.findViewById(R.id.time_day))).setText(getNoticeDetail.getNotice().getDay());
		                	((TextView)(NotifyDetailActivity.this.findViewById(R.id.time_moth))).setText(getNoticeDetail.getNotice().getMoth()+"月");
		                	((TextView)(NotifyDetailActivity.this.findViewById(R.id.teacher_name))).setText(getNoticeDetail.getNotice().getRealname());
		                	((TextView)(NotifyDetailActivity.this.findViewById(R.id.notify_content))).setText(getNoticeDetail.getNotice().getContent());
		                	// The delete link is shown only when the logged-in uid equals the
		                	// notice author's user id.
		                	if (((App)NotifyDetailActivity.this.getApplicationContext()).getUserInfo().getUid().equals(getNoticeDetail.getNotice().getUserid())){
		                		((TextView)(NotifyDetailActivity.this.findViewById(R.id.notify_delete))).setVisibility(View.VISIBLE);
		                	}
		                	else{
		                		((TextView)(NotifyDetailActivity.this.findViewById(R.id.notify_delete))).setVisibility(View.GONE);
		                	}
		                	
		                	if (getNoticeDetail.getNotice().getSupportlist().equals("")){
		                		NotifyDetailActivity.this.findViewById(R.id.zan_ic).setVisibility(View.GONE);
	     						((TextView)(NotifyDetailActivity.this.findViewById(R.id.zan_person))).setVisibility(View.GONE);
	     						((TextView)(NotifyDetailActivity.this.findViewById(R.id.zan_person_total))).setVisibility(View.GONE);
		                	}
		                	else{
		                		NotifyDetailActivity.this.findViewById(R.id.zan_ic).setVisibility(View.VISIBLE);
	     						((TextView)(NotifyDetailActivity.this.findViewById(R.id.zan_person))).setVisibility(View.VISIBLE);
		                	}
		                	
		                	((TextView)(NotifyDetailActivity.this.findViewById(R.id.zan_person))).setText(TextUtil.getNameByNum(getNoticeDetail.getNotice().getSupportlist(),3,false,getNoticeDetail.getNotice().getSupportnum()));
     						((TextView)(NotifyDetailActivity.this.findViewById(R.id.zan_person_total))).setText(TextUtil.getNameByNum(getNoticeDetail.getNotice().getSupportlist(),0,true,getNoticeDetail.getNotice().getSupportnum()));
		                	
		                	// A support value of "1" means the current user has already liked the
		                	// notice, so the unlike button is offered.
		                	if ("1".equals(getNoticeDetail.getNotice().getSupport())){
		                		NotifyDetailActivity.this.findViewById(R.id.btn_zan).setVisibility(View.GONE); 
		                		NotifyDetailActivity.this.findViewById(R.id.btn_zan_un).setVisibility(View.VISIBLE);
		                	}
		                	else{
		                		NotifyDetailActivity.this.findViewById(R.id.btn_zan).setVisibility(View.VISIBLE);
		                		NotifyDetailActivity.this.findViewById(R.id.btn_zan_un).setVisibility(View.GONE);
		                	}
		                	
		                	((TextView)(NotifyDetailActivity.this.findViewById(R.id.to_someone))).setText(TextUtil.getClassName(getNoticeDetail.getNotice().getGradeclassname()));
		                	((TextView)(NotifyDetailActivity.this.findViewById(R.id.to_someone))).setHint(getNoticeDetail.getNotice().getGradeclass());
		                	
		                	// Shows the content now that every field is filled.
		                	NotifyDetailActivity.this.findViewById(R.id.notify_view).setVisibility(View.VISIBLE);
	                		
	                		// The container that gets one inflated line_4names row for every four
	                		// names.
	                		LinearLayout names=(LinearLayout)NotifyDetailActivity.this.findViewById(R.id.names);
	                		
	                		//加载推荐人
	                		LinearLayout line=null;
	                		
	                		// The support list is comma separated, and its count n drives both the
	                		// "n人已查看" text and the name grid.
	                		String ns=getNoticeDetail.getNotice().getSupportlist();
	                		
	                		String[] _name=null;
	                		int n=0;
	                		if (ns!=null&&!ns.equals("")){                			
	                			_name=ns.split(",");
	                			if (_name!=null)
	                				n=_name.length;
	                		}
	                		
	                		// For example, "a,b,c,d,e" gives n=5, which shows "5人已查看" and builds
	                		// two rows. n=0 hides the views text.
	                		if (n>0){
	                			((TextView)(NotifyDetailActivity.this.findViewById(R.id.views))).setText(n+"人已查看");
	                		}
	                		else{
	                			((TextView)(NotifyDetailActivity.this.findViewById(R.id.views))).setVisibility(View.GONE);
	                			((TextView)(NotifyDetailActivity.this.findViewById(R.id.views))).setText("还没有人查看");
	                		}
	      	                // Name i goes to row i/4 and column i%4, and a new row is inflated
	      	                // whenever i%4 is 0. For example, i=4 starts the second row in name_1,
	      	                // and i=5 fills name_2 of that row.
	      	                for (int i = 0; i <n ; i++) {
	      	                	
	      	                	String name="";
		                		if (_name!=null&&i<_name.length)                			
	      	                	    name=_name[i];
	      	                		
	      	                	   if (line == null || i%4==0)
	 	                		    {

	 	                		        line = (LinearLayout) LayoutInflater.from(NotifyDetailActivity.this).inflate(R.layout.line_4names, null);
	 	                		        names.addView(line);
	 	                		        
	 	                		
	 	                		    }
	      	                		    // The check boxes are disabled, so they only display names
	      	                		    // and cannot be toggled.
	      	                		    if (i%4==0){
	         	                			((CheckBox)line.findViewById(R.id.name_1)).setText(name); 
	         	                			((CheckBox)line.findViewById(R.id.name_1)).setVisibility(View.VISIBLE);
	         	                			((CheckBox)line.findViewById(R.id.name_1)).setEnabled(false);
	         	                			}
	         	                		    
	         	                		if (i%4==1){
	         	                			((CheckBox)line.findViewById(R.id.name_2)).setText(name);  
	         	                			((CheckBox)line.findViewById(R.id.name_2)).setVisibility(View.VISIBLE);      	                			
	         	                			((CheckBox)line.findViewById(R.id.name_2)).setEnabled(false);
	         	                		}
	         	                		if (i%4==2){
	         	                			((CheckBox)line.findViewById(R.id.name_3)).setText(name);  
	         	                			((CheckBox)line.findViewById(R.id.name_3)).setVisibility(View.VISIBLE);      	                			
	         	                			((CheckBox)line.findViewById(R.id.name_3)).setEnabled(false);
	         	                		}
	         	                		if (i%4==3){
	         	                			((CheckBox)line.findViewById(R.id.name_4)).setText(name); 
	         	                			((CheckBox)line.findViewById(R.id.name_4)).setVisibility(View.VISIBLE);       	                			
	         	                			((CheckBox)line.findViewById(R.id.name_4)).setEnabled(false);
	         	                			}
	         	                		
	      	                }
	    			}
	                else{
	                		//可能被删除了
	                		Toast.makeText(NotifyDetailActivity.this, "该通知已被删除", Toast.LENGTH_SHORT).show();
	                		// RESULT_OK tells the caller the notice is gone, and S_MESSAGE_SUCCES
	                		// lets the tab screen react before this activity closes.
	                		setResult(RESULT_OK);
	                		Message m= TabbedActivity.main_handler.obtainMessage();
		            		m.what=TabbedActivity.S_MESSAGE_SUCCES;
		            		TabbedActivity.main_handler.sendMessage(m);
	                		NotifyDetailActivity.this.finish();
	                }
	            }
 			}
 		}
     };

	/**
	 * Leaving through this button reports RESULT_CANCELED to the caller.
	 */
	public void Back_OnClick(View view) {
		setResult(RESULT_CANCELED);
		this.finish();
	}

	/**
	 * Only opens the confirmation dialog. The delete itself starts in onActivityResult when
	 * request 212 returns result code 2.
	 */
	public void Delete_Notify(View view) {
    	DialogActivity.show(this, 212, "删除确认", "", "你真的要删除吗？", "取消", -1, "删除", -1);
	}
	
	/**
	 * msg.view is the button's third ancestor. The handler looks up btn_zan, btn_zan_un, zan_ic
	 * and the name views inside it, so the layout nesting must keep them there. The view stays
	 * disabled until the reply arrives, which blocks repeat taps.
	 */
	public void Zan_Click(View view) {
		ZanMessage msg=new ZanMessage();
		msg.opt="1";
		msg.view=(View)((View)((View)view.getParent()).getParent()).getParent();		
		msg.view.setEnabled(false);
		msg.uid=((App)getApplicationContext()).getUserInfo().getUid();
		msg.type="1";
		msg.rid=id;
		msg.handler=handler;
		msg.requestCode=110;
		new ZanAsyncTask().execute(msg);
	}
	
	/**
	 * The unlike button sits one level deeper than the like button, so four getParent calls are
	 * needed to reach the same container.
	 */
	public void UnZan_Click(View view) {
		ZanMessage msg=new ZanMessage();
		msg.opt="2";
		
		msg.view=(View)((View)((View)((View)view.getParent()).getParent()).getParent()).getParent();
		msg.view.setEnabled(false);
		msg.uid=((App)getApplicationContext()).getUserInfo().getUid();
		msg.type="1";
		msg.rid=id;
		msg.handler=handler;
		msg.requestCode=110;
		new ZanAsyncTask().execute(msg);
	}
	
	/**
	 * Only request 212 returning result code 2 starts a delete; every other result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode==212&&resultCode==2){
			// Deletes this notice by its id. The reply comes back to the handler under D_NOTIFYED.
			DeleteMessage m=new DeleteMessage();
        	m.handler=handler;
        	m.type=2;
        	m.item=null;
        	m.requestCode=D_NOTIFYED;
        	
        	m.UserID=((App)getApplicationContext()).getUserInfo().getUid();
        	m.TaskFileID=id;	
        	new DeleteAsyncTask().execute(m);
		}
		
		
	}

	
	/**
	 * Hides the tapped view and shows the zan_person_total view under the same parent. Hide_Zan
	 * does the reverse with zan_person.
	 */
	public void Show_Zan(View view) {
		
		view.setVisibility(View.GONE);
		((View)view.getParent()).findViewById(R.id.zan_person_total).setVisibility(View.VISIBLE);
	
		
	}
	/**
	 * Mirrors Show_Zan: the tapped view hides and the zan_person view under the same parent
	 * becomes visible.
	 */
	public void Hide_Zan(View view) {
		
		view.setVisibility(View.GONE);
		((View)view.getParent()).findViewById(R.id.zan_person).setVisibility(View.VISIBLE);
	
		
	}
}
