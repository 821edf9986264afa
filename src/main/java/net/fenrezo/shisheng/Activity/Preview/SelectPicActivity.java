/*
 * Lets the user pick images from the device's external media store, browse them by folder, and
 * hand back their file paths. onCreate reads the "isResource" and "max" extras, then LoadedPic
 * queries MediaStore in the background. The results go into all_list and into per-folder lists in
 * hash_list. When loading finishes, a folder menu is built and thumbnails are shown four per row,
 * 32 at first and 16 more each time the scroll view is dragged at its bottom. Tapping a cell
 * toggles its media id in selects, up to max, and updates the count badge and buttons. UpLoad
 * turns the chosen ids into paths and either returns them with result IMAGE or passes them to
 * SelectEditionActivity; an IMAGE result from that screen or from the preview screen is forwarded
 * before finishing.
 */
package net.fenrezo.shisheng.Activity.Preview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.Upload.SelectEditionActivity;
import net.fenrezo.shisheng.IxAsyncTask.ImageAsyncTask;
import net.fenrezo.shisheng.IxAsyncTask.ImageAsyncTaskMessage;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.messages.ImageHelper;

public class SelectPicActivity extends BaseActivity
{

	/**
	 * PREVIEW is used both as the request code for the preview screen and as the message "what"
	 * that handler accepts for finished thumbnails; IMAGE has the same value, 1, and serves as the
	 * result code.
	 */
	static final int PREVIEW = 1;  
	static final int IMAGE = 1;  
	static final int UPLOAD = 2;  
	
	/**
	 * The launching intent, kept because UpLoad reuses it as the result intent, so the extras it
	 * arrived with go back to the caller too.
	 */
	Intent intent;	

    /**
     * lines holds the thumbnail rows, items is the row currently being filled (at most four
     * cells), and shownCount is how many entries of list have been placed so far.
     */
    LinearLayout lines;
    LinearLayout items = null;
	int shownCount = 0;
    /**
     * Media ids in the order they were selected; UpLoad and Preview keep this order for the paths
     * they produce.
     */
    private LinkedList<String> selects = new LinkedList<String>();
    /**
     * Keyed by parent folder path; as a LinkedHashMap it keeps folders in the order first met
     * while walking the cursor, which is also the order of the folder menu.
     */
    private HashMap<String, LinkedList<HashMap<String, String>>> hash_list = new LinkedHashMap<String, LinkedList<HashMap<String, String>>>();
    private LinkedList<HashMap<String, String>> all_list = new LinkedList<HashMap<String, String>>();
    /**
     * The list being shown; null means all_list, which GetNext falls back to.
     */
    private LinkedList<HashMap<String, String>> list = null;
    /**
     * isResource decides whether UpLoad goes through SelectEditionActivity; max of 0 means there
     * is no limit on the selection.
     */
    boolean isResource=false;
    int max=0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set as no title of a window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_selectpic);
        
        this.intent=getIntent();
        this.isResource=getIntent().getBooleanExtra("isResource", false);
        this.max=getIntent().getIntExtra("max", 0);        
        // init must run before the task starts, because onPostExecute and GetNext use lines.
        init();
                
        LoadedPic loaded=new LoadedPic();
        loaded.execute();
    }
    /**
     * loadPics runs off the UI thread and only fills the lists; all view building happens in
     * onPostExecute on the UI thread, which also dismisses the loading dialog opened in
     * onPreExecute.
     */
    private class LoadedPic extends AsyncTask<String,String,String>{
    	//准备执行程序
    	@Override
    	protected void onPreExecute(){
    		displayLoadingDlg("加载中...");
    		super.onPreExecute();
    	}
    	//进行处理数据
    	@Override
        protected String doInBackground(String... strings) {
    		loadPics();
    		return null;
    	}    	
    	//处理完数据
    	@Override
    	protected void onPostExecute(String result){
    		super.onPostExecute(result);
            LinearLayout paths = (LinearLayout) findViewById(R.id.paths);
            paths.removeAllViews();
            View p = LayoutInflater.from(SelectPicActivity.this).inflate(R.layout.item_path_for_select, null);
            ((TextView) ((RelativeLayout) p).getChildAt(0)).setText("所有图片");
            ((TextView) ((RelativeLayout) p).getChildAt(0)).setHint("");
            paths.addView(p);
            Resources res=getResources();
            for (String path : hash_list.keySet())
            {
                File file = new File(path);
                String name = file.getName();
                View l;
                // The "all pictures" entry is always added first, so every folder entry is
                // preceded by a separator line.
                if (paths.getChildCount() > 0)
                {
                    l = LayoutInflater.from(SelectPicActivity.this).inflate(R.layout.line_for_select, null);
                    paths.addView(l);
                }
                p = LayoutInflater.from(SelectPicActivity.this).inflate(R.layout.item_path_for_select, null);
                ((TextView) ((RelativeLayout) p).getChildAt(0)).setText(name);
                ((TextView) ((RelativeLayout) p).getChildAt(0)).setHint(path);
                // Folders whose path contains "/sdcard" (in any case) get a leading card icon.
                if (path != null && path.toLowerCase().contains("/sdcard"))
                {
                    ((TextView) ((RelativeLayout) p).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.iconfont_sdqia), null, null, null);
                }
                paths.addView(p);
            }

            // A null row makes GetNext start a fresh row; shownCount is still 0 from construction
            // here.
            items = null;
            lines.removeAllViews();

            // The first page is 32 thumbnails, that is eight rows of four.
            GetNext(32);

            ((ScrollView) findViewById(R.id.scroll)).setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent arg1)
                {
                    if (arg1.getAction() == MotionEvent.ACTION_MOVE)
                    {
                        // Fires only when the view has scrolled off the top and its content's
                        // bottom is in view. Every ACTION_MOVE event meeting this appends 16 more
                        // until list runs out, and returning false leaves normal scrolling intact.
                        if (v.getScrollY() > 0 && ((ScrollView) findViewById(R.id.scroll)).getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY())
                        {
                            //取数据
                            GetNext(16);
                        }

                    }
                    return false;
                }
            });
            dismissLoadingDlg();
    	}
    }
    

    private void init()
    {
        lines = (LinearLayout) findViewById(R.id.items);
    }
    

    ////////////////////////////////////点击图片来源切换	
    //1-1图片来源选择弹窗	
	public void Path_OnClick(View view){  	
		// Folder entries carry their full path in the hint; an empty or unknown hint falls through
		// to all_list.
		String p=((TextView)view).getHint().toString();  			
		LinkedList<HashMap<String, String>> l = null;  
        if (!TextUtils.isEmpty(p) && hash_list.containsKey(p))
        {
            l = hash_list.get(p);
        }
        if (l == null)
        {
            l = all_list;
        }
        reload(l);
        // The menu is hidden only after the grid has been rebuilt for the chosen source.
        Hide_This(findViewById(R.id.menu_pan));
	}		
    //1-2图片来源选择弹窗	
	public void Select_Path(View view){		  
			View menu=findViewById(R.id.menu_pan);
			menu.setVisibility(View.VISIBLE);
	}
    //1-3图片来源选择弹窗	
	public void Hide_This(View view){		  
			view.setVisibility(View.GONE);
			  
	}
	
    /**
     * Clearing shownCount, the current row and all rows before GetNext makes the grid start again
     * from the newest entry of the new list.
     */
    private void reload(LinkedList<HashMap<String, String>> list) {
    	this.list=list;
		shownCount=0;
		items=null;
		lines.removeAllViews();
		//取数据
		GetNext(32);
	}

		
	
    private void loadPics() {

        getContentResolver();

        String[] projection = new String[]{
                MediaStore.Images.Media._ID, // The ID of the image
                MediaStore.Images.Media.DATA, // The data stream for the file
                MediaStore.Images.Media.DATA // The file path
        };

        // Rows are sorted by _ID ascending, so the lists end with the highest ids; GetNext reads
        // from the end and shows those first.
        Cursor cur = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID);

        // An empty or null cursor leaves all_list and hash_list empty, and the grid then shows
        // nothing.
        if (cur != null && cur.moveToFirst())
        {

            // Retrieve the column index for the data you need
            int _idColumn = cur.getColumnIndex(MediaStore.Images.Media._ID);
            int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
            int dataMedia = cur.getColumnIndex(MediaStore.Images.Media.DATA);

            do
            {
                int _id = cur.getInt(_idColumn);
                String image_path = cur.getString(dataMedia);

                HashMap<String, String> hash = new HashMap<String, String>();
                hash.put("id", "" + _id);
                hash.put("path", image_path);
                hash.put("data", cur.getString(dataColumn));

                File file = new File(image_path);
                // Only files that exist and are not empty are kept. Anything under "/fenrezo/temp"
                // is skipped. Each kept image is added both to all_list and to its parent folder's
                // list.
                if (file != null && file.exists() && file.length() > 0 && !image_path.contains("/fenrezo/temp"))
                {
                    all_list.add(hash);
                    String p = file.getParent();

                    LinkedList<HashMap<String, String>> list_for_path;
                    // The first image met in a folder creates that folder's list; later images in
                    // the same folder are appended to it.
                    if (!hash_list.containsKey(p))
                    {
                        list_for_path = new LinkedList<HashMap<String, String>>();
                        hash_list.put(p, list_for_path);
                    }
                    else
                    {
                        list_for_path = hash_list.get(p);
                    }
                    if (list_for_path != null)
                    {
                        list_for_path.add(hash);
                    }
                }
            } while (cur.moveToNext());
        }

    }
    
    //图片加载：1-1.第一次加
    /*相册或者其他缩列图*/
	Handler handler=new Handler(){
		// Sets the bitmap carried in the message onto its target ImageView; messages with any
		// other "what", or with no object, are ignored.
		@Override
		public void handleMessage(Message msg){
			if(msg.what==PREVIEW){
				if(msg.obj!=null){
				  ((ImageAsyncTaskMessage)msg.obj).view.setImageBitmap(((ImageAsyncTaskMessage)msg.obj).bitmap);
				}
			}
		}
	};	
	//图片加载：1-2.滚动到底部的处理
	public void GetNext(int count){

	    // Before any folder is picked, list is null and the grid uses all_list.
	    if(list==null){
			list=all_list;
		}

        if (list != null)
        {
            // Stops after count cells or at the end of list. For example, with 10 images,
            // GetNext(32) places 10 cells in three rows, the last row holding two.
            for (int i = 0; i < count && shownCount < list.size(); i++)
            {
                // A new row is inflated when none exists or when shownCount is a multiple of four,
                // so cell slot shownCount % 4 always lands in the current row.
                if (items == null || shownCount % 4 == 0)
                {
                    items = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_preview, null);
                    lines.addView(items);
                }
                // Entries are taken from the end: with size 10, shownCount 0 shows index 9 and
                // shownCount 3 shows index 6. The media id is also written to the cell's id_N
                // text, which the click handlers read back.
                if (shownCount % 4 == 0)
                {
                    items.findViewById(R.id.pre_pan1).setVisibility(View.VISIBLE);
                    ImageAsyncTask.loadImagePreview(handler, PREVIEW,
                            getApplicationContext().getContentResolver(), ((ImageView) items.findViewById(R.id.preview_image_1)),
                            list.get(list.size() - shownCount - 1).get("id"), list.get(list.size() - shownCount - 1).get("path"));
                    ((TextView) items.findViewById(R.id.id_1)).setText(list.get(list.size() - shownCount - 1).get("id"));
                }
                else if (shownCount % 4 == 1)
                {
                    items.findViewById(R.id.pre_pan2).setVisibility(View.VISIBLE);
                    ImageAsyncTask.loadImagePreview(handler, PREVIEW,
                            getApplicationContext().getContentResolver(), ((ImageView) items.findViewById(R.id.preview_image_2)),
                            list.get(list.size() - shownCount - 1).get("id"), list.get(list.size() - shownCount - 1).get("path"));
                    ((TextView) items.findViewById(R.id.id_2)).setText(list.get(list.size() - shownCount - 1).get("id"));
                }
                else if (shownCount % 4 == 2)
                {
                    items.findViewById(R.id.pre_pan3).setVisibility(View.VISIBLE);
                    ImageAsyncTask.loadImagePreview(handler, PREVIEW,
                            getApplicationContext().getContentResolver(), ((ImageView) items.findViewById(R.id.preview_image_3)),
                            list.get(list.size() - shownCount - 1).get("id"), list.get(list.size() - shownCount - 1).get("path"));
                    ((TextView) items.findViewById(R.id.id_3)).setText(list.get(list.size() - shownCount - 1).get("id"));
                }
                else if (shownCount % 4 == 3)
                {
                    items.findViewById(R.id.pre_pan4).setVisibility(View.VISIBLE);
                    ImageAsyncTask.loadImagePreview(handler, PREVIEW,
                            getApplicationContext().getContentResolver(), ((ImageView) items.findViewById(R.id.preview_image_4)),
                            list.get(list.size() - shownCount - 1).get("id"), list.get(list.size() - shownCount - 1).get("path"));
                    ((TextView) items.findViewById(R.id.id_4)).setText(list.get(list.size() - shownCount - 1).get("id"));
                }
                shownCount++;
            }

        }
	}
	
	//////查看图片
	public void Click(String id){
		// An empty id is ignored; otherwise each all_list entry with that id opens the preview
		// screen with that single path.
		if(!id.equals("")){    			
					for(int i=0;i<all_list.size();i++){
							if(all_list.get(i).get("id").equals(id)){   	
			  					Intent intent=new Intent();
			  					ArrayList<ImageHelper> imageHelpers=new ArrayList<ImageHelper>(); 	  					
			  					ImageHelper  imageHelper = new  ImageHelper ();
			  					imageHelper.setPath(all_list.get(i).get("path"));				  					
			  					imageHelpers.add(imageHelper);
			  					intent.putExtra("imagehelpers", imageHelpers);   					
			  					intent.putExtra("btn2","上传");   	
			  					intent.putExtra("isshowbar",true);   	
			  					if(this.isResource){
			  						intent.putExtra("edition",true);  
			  					}
			  					ImagePreviewActivity.show(this, PREVIEW,intent);	
							}
					}  					
        }
	}
    //2-1
	public void Click1(View view) {		
		 // The tapped view's parent must be the cell's RelativeLayout holding both id_1 and
		 // check1. The checkbox is set to whatever Check decides, so it always matches selects.
		 View p=(View)view.getParent();
		 CheckBox checkBox=(CheckBox)p.findViewById(R.id.check1);
		 checkBox.setChecked(Check(((TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_1)).getText().toString()));		
	}

    public void Click2(View view)
    {
    	 View p=(View)view.getParent();
		 CheckBox checkBox=(CheckBox)p.findViewById(R.id.check2);
		 checkBox.setChecked(Check(((TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_2)).getText().toString()));
    }

    public void Click3(View view)
    {
    	 View p=(View)view.getParent();
		 CheckBox checkBox=(CheckBox)p.findViewById(R.id.check3);
		 checkBox.setChecked(Check(((TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_3)).getText().toString()));
    }

    public void Click4(View view)
    {
    	 View p=(View)view.getParent();
		 CheckBox checkBox=(CheckBox)p.findViewById(R.id.check4);
		 checkBox.setChecked(Check(((TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_4)).getText().toString()));
    }
	/**
	 * Toggles id in selects and returns the new checked state. Removing returns false. Adding is
	 * refused with a toast, and false is returned, when max is set and reached; for example, with
	 * max 3 and three ids chosen, a fourth tap leaves selects unchanged and unchecks the box.
	 */
	public boolean Check(String id){

	        if (selects.contains(id))
	        {
	            selects.remove(id);
	            // The badge shows the selection size, and both buttons are enabled only while at
	            // least one id is selected.
	            if (selects.size() > 0)
	            {
	                ((TextView) findViewById(R.id.upload_num)).setText("" + selects.size());
	                ((TextView) findViewById(R.id.upload_num)).setVisibility(View.VISIBLE);
	                ((Button) findViewById(R.id.btn_upload)).setEnabled(true);
	                ((Button) findViewById(R.id.btn_preview)).setEnabled(true);
	            }
	            else
	            {
	                ((TextView) findViewById(R.id.upload_num)).setVisibility(View.GONE);
	                ((Button) findViewById(R.id.btn_upload)).setEnabled(false);
	                ((Button) findViewById(R.id.btn_preview)).setEnabled(false);
	            }
	            return false;
	        }
	        else
	        {
	            if (this.max > 0 && this.selects.size() >= this.max)
	            {
	                Toast.makeText(SelectPicActivity.this, "最多可选择" + max + "张图片", Toast.LENGTH_SHORT).show();
	                return false;
	            }
	            selects.add(id);

	            // Always true right after an add; the else branch cannot run here.
	            if (selects.size() > 0)
	            {
	                ((TextView) findViewById(R.id.upload_num)).setText("" + selects.size());
	                ((TextView) findViewById(R.id.upload_num)).setVisibility(View.VISIBLE);
	                ((Button) findViewById(R.id.btn_upload)).setEnabled(true);
	                ((Button) findViewById(R.id.btn_preview)).setEnabled(true);
	            }
	            else
	            {
	                ((TextView) findViewById(R.id.upload_num)).setVisibility(View.GONE);
	                ((Button) findViewById(R.id.btn_upload)).setEnabled(false);
	                ((Button) findViewById(R.id.btn_preview)).setEnabled(false);
	            }
	            return true;
	        }
	}

    /**
     * The checkbox has already toggled itself on the click; its state is overwritten with Check's
     * result so a refused add is shown as unchecked.
     */
    public void Check1(View view)
    {
    	((CheckBox)view).setChecked(Check(((TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_1)).getText().toString()));
    }

    public void Check2(View view)
    {
    	((CheckBox)view).setChecked(Check(((TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_2)).getText().toString()));
    }

    public void Check3(View view)
    {
    	((CheckBox)view).setChecked(Check(((TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_3)).getText().toString()));
    }

    public void Check4(View view)
    {
    	((CheckBox)view).setChecked(Check(((TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_4)).getText().toString()));
    }

	/**
	 * Opens this screen for a result; the caller receives IMAGE with the paths, or RESULT_CANCELED
	 * from Back_OnClick.
	 */
	public static void show(Activity activity,int requestCode,boolean isResource,int max) {
        Intent intent = new Intent(activity, SelectPicActivity.class);
        intent.putExtra("isResource",isResource);
        intent.putExtra("max",max);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       
        
        activity.startActivityForResult(intent,requestCode);
        
    }
	    public void UpLoad(View view)
	    {
	        int n=0;
	        // path[j] is filled at the selection index j, so the output follows selection order
	        // rather than list order.
	        String[] path = new String[this.selects.size()];
	        for (int i = all_list.size() - 1; i >= 0; i--)
	        {
	            for (int j = 0; j < selects.size(); j++)
	            {
	                if (selects.get(j).equals(all_list.get(i).get("id")))
	                {
	                	path[j]=all_list.get(i).get("path");
	                	n++;
	                    break;
	                }
	            }
	            // Stops scanning all_list once every selected id has been matched.
	            if(n==path.length){
	            	break;
	            }
	        }
	        // Paths are joined with a CRLF after each one; for selects ["12","5"] this gives
	        // "<path of 12>\r\n<path of 5>\r\n".
	        String str="";
	        for(int i=0;i<path.length;i++){
	        	str=str+path[i]+"\r\n";
	        }  
	        if(!isResource){
	        	intent.putExtra("paths", str);
	        	intent.putExtra("type", "pic");	        		        	
				setResult(IMAGE,intent);
				finish();
	        }else{
	        	// In resource mode, this screen stays open; SelectEditionActivity's result comes
	        	// back through onActivityResult under UPLOAD.
	        	SelectEditionActivity.show(this,UPLOAD, str,"pic");
	        }

	    }

	    public void Preview(View view)
	    {
	        Intent intent = new Intent();
	        ArrayList<ImageHelper> imageHelpers = new ArrayList<ImageHelper>();
	       
	        int n=0;
	        // Resolves ids to paths the same way UpLoad does, so the preview lists the images in
	        // selection order.
	        String[] path = new String[this.selects.size()];
	        for (int i = all_list.size() - 1; i >= 0; i--)
	        {
	            for (int j = 0; j < selects.size(); j++)
	            {
	                if (selects.get(j).equals(all_list.get(i).get("id")))
	                {
	                	path[j]=all_list.get(i).get("path");
	                	n++;
	                    break;
	                }
	            }
	            if(n==path.length){
	            	break;
	            }
	        }
	
	        for (int i = 0; i < path.length; i++)
	        {

	        	ImageHelper  imageHelper = new  ImageHelper ();
	        	imageHelper.setPath(path[i]);
				imageHelpers.add(imageHelper);
	        }

	        intent.putExtra("imagehelpers", imageHelpers);
	        intent.putExtra("btn2", "上传");
	        intent.putExtra("isshowbar", true);
 					// The "edition" flag is passed only in resource mode, as in Click.
 					if(this.isResource){
        				intent.putExtra("edition",true);   
 				}
	        ImagePreviewActivity.show(this, PREVIEW, intent);
	    }


	public void Back_OnClick(View view){    					
																			
					// RESULT_CANCELED tells the caller that no paths are returned.
					setResult(RESULT_CANCELED);
					finish();		  
			  
	}

	  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Either screen returning IMAGE forwards its data as this screen's result and closes it;
    	// any other result code leaves the user here to keep selecting.
    	if(requestCode==PREVIEW){	
    		if(resultCode==IMAGE){
            	setResult(IMAGE,data);
                finish();
    		}    		
    	}else if(requestCode==UPLOAD){	
    		if(resultCode==IMAGE){
            	setResult(IMAGE,data);
                finish();
    		}    		
    	}    				
    }
    
    
}
