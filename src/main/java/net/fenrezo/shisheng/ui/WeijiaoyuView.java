/*
 * Base for tiles that each show one item. A subclass's setView looks up its views and chooses the
 * image url and local path, and this class sets the title, starts the image download and reports
 * clicks. setDate stores the item and reruns init, so setView runs again with the item present.
 * Downloads go through Task_GetImage, which reads url and path when it runs.
 */
package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.shisheng.model.GetWeiJiaoYu;
import net.fenrezo.shisheng.utils.ImageUtils;

public abstract class WeijiaoyuView extends RelativeLayout {

	protected ImageView imageView = null;
	protected TextView textView = null;
	protected String url = null;
	protected String path = null;
	protected GetWeiJiaoYu weiJiaoYu = null;

	public  WeijiaoyuView(Context context) {
		this(context,null);
	}

	public  WeijiaoyuView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public  WeijiaoyuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// During construction the item is still null, and when inflated from XML the children are
		// not yet added, so this first setView call finds little. setDate repeats it.
		init();
	}

	protected void init(){
		setView();

		// Re-run on every setDate, each time replacing the previous click listener with an
		// equivalent one.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null) {
					onClickListener.OnWeijiaoyuClick(WeijiaoyuView.this);
				}
			}
		});

	}

	public abstract void setView();

	/**
	 * A null item is stored but leaves the views as they were.
	 */
	public void setDate(GetWeiJiaoYu date){
		this.weiJiaoYu = date;
		if(weiJiaoYu != null) {
			init();
			if (textView != null) {
				textView.setText(weiJiaoYu.getTitle());
			}

			// No download starts unless setView set both url and path.
			if(url != null && path != null){
				getImage();
			}
		}
	}

	protected OnWeijiaoyuClickListener onClickListener = null;

	public void setOnWeijiaoyuClickListener(OnWeijiaoyuClickListener onClickListener){
		this.onClickListener = onClickListener;
	}

	public GetWeiJiaoYu getWeiJiaoYu() {
		return weiJiaoYu;
	}

	protected Task_GetImage task_getImage = null;


	protected void getImage(){
		// A pending download is cancelled, so an older result cannot overwrite the newer item's
		// image.
		if(task_getImage !=null && !task_getImage.isCancelled()){
			task_getImage.cancel(true);
		}
		task_getImage = new Task_GetImage();
		task_getImage.execute();
	}


	public interface OnWeijiaoyuClickListener{
		void OnWeijiaoyuClick(WeijiaoyuView view);
	}


	public class Task_GetImage extends AsyncTask<String, String, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			return ImageUtils.getWebImage(url,path,-1,-1);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if(imageView != null){
				// A null bitmap clears the image.
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
