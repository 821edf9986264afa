/*
 * Base for views of one GetWeiJiaoYu item. setDate stores the item and reruns init, so the
 * subclass's setView picks up its url, path and views; it then sets the title and starts an image
 * download. Only the newest Task_GetImage per view can set the image, since starting one cancels
 * the previous one. Taps anywhere on the view go to the OnWeijiaoyuClickListener with this view.
 */
package net.fenrezo.xueletong.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.xueletong.model.GetWeiJiaoYu;
import net.fenrezo.xueletong.utils.ImageUtils;

public abstract class WeijiaoyuView extends RelativeLayout {
    protected ImageView imageView = null;
    protected TextView textView = null;
    protected String url = null, path = null;
    protected GetWeiJiaoYu weiJiaoYu = null;
    protected OnWeijiaoyuClickListener onClickListener = null;

    public WeijiaoyuView(Context context) {
        this(context, null);
    }

    public WeijiaoyuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeijiaoyuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setView runs here before any subclass field initializers and with no data yet, so at
        // this point it can only look up views.
        init();
    }

    protected void init() {
        setView();
        // Reading onClickListener at tap time lets the listener be set after construction.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) onClickListener.OnWeijiaoyuClick(WeijiaoyuView.this);
            }
        });
    }

    public abstract void setView();

    /**
     * A null item is stored but changes nothing on screen. When the subclass supplies no url or
     * path, any running download is cancelled so a previous item's image does not appear.
     */
    public void setDate(GetWeiJiaoYu weiJiaoYu) {
        this.weiJiaoYu = weiJiaoYu;
        if (this.weiJiaoYu != null) {
            init();
            if (textView != null)
                textView.setText(this.weiJiaoYu.getTitle());
            if (url != null && path != null) {
                getImage();
            } else if (task_getImage != null) {
                task_getImage.cancel(true);
            }
        }
    }

    public void setOnWeijiaoyuClickListener(OnWeijiaoyuClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public GetWeiJiaoYu getWeiJiaoYu() {
        return weiJiaoYu;
    }

    protected void getImage() {
        // A task cancelled with cancel(true) skips onPostExecute, so an older download can no
        // longer overwrite the image.
        if (task_getImage != null && !task_getImage.isCancelled()) {
            task_getImage.cancel(true);
        }
        task_getImage = new Task_GetImage();
        task_getImage.execute(url, path);
    }

    public class Task_GetImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            // url and path are taken when the task is started, not when it runs.
            Bitmap img = ImageUtils.getWebImage(strings[0], strings[1], -1, -1);
            return img;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap from a failed download clears the image.
            if (imageView != null)
                imageView.setImageBitmap(bitmap);
        }
    }

    protected Task_GetImage task_getImage = null;

    public interface OnWeijiaoyuClickListener {
        void OnWeijiaoyuClick(WeijiaoyuView weijiaoyuView);
    }
}
