/*
 * Shows one FileCache entry as a row with a thumbnail, its name and its getAname text, and reports
 * taps to ResourceViewListener. create inflates the layout and calls setData. setData binds the
 * children by index and fills the text. It then either sets a fixed audio icon or starts
 * Task_GetImage to load a thumbnail off the main thread.
 */
package net.fenrezo.shisheng.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.FileCache;
import net.fenrezo.shisheng.utils.ImageUtils;

public class ResourceView extends RelativeLayout implements View.OnClickListener {

    public static ResourceView create(Context context, FileCache resourceInfo) {
        ResourceView resourceView = (ResourceView) LayoutInflater.from(context).inflate(R.layout.item_resource_new, null);
        resourceView.setData(resourceInfo);
        return resourceView;
    }

    //region 变量定义

    private int mViewWidth = 1, smallWidth = 1, largewidth = 1, textwidth = 1, textwidth2 = 1, textheight = 1;
    ImageView img;
    TextView resource_name, resource_path;

    public static int Single = 1, Double = 2, Dismiss = 3;

    public int SwipeType = Double;

    FileCache resourceInfo;

    private ViewGroup mDownView, mDownView_parent;

    //endregion

    public ResourceView(Context context) {
        this(context, null);
    }

    public ResourceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ResourceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void init() {
        // Children are taken by index: child 0 is the image, and child 1 is a LinearLayout holding
        // the name and path texts. It also makes the whole row clickable through onClick.
        img = (ImageView) getChildAt(0);
        resource_name = (TextView) ((LinearLayout) getChildAt(1)).getChildAt(0);
        resource_path = (TextView) ((LinearLayout) getChildAt(1)).getChildAt(1);
        setOnClickListener(this);
    }

    //region 监听器

    ResourceViewListener listener;

    public void setListener(ResourceViewListener listener) {
        this.listener = listener;
    }

    //endregion

    /**
     * 设置数据
     *
     * @param resourceInfo 资源信息
     */
    public void setData(FileCache resourceInfo) {
        init();
        this.resourceInfo = resourceInfo;
        resource_name.setText(resourceInfo.getName());
        resource_path.setText(resourceInfo.getAname());
        // Any preview other than "audio" starts a background load. Task_GetImage then takes an
        // image thumbnail for "pic" and a video thumbnail otherwise.
        if (resourceInfo.getPreview().equals("audio")) {
            img.setImageResource(R.drawable.ic_audio_resource);
        } else {
            new Task_GetImage().execute();
        }
    }

    public FileCache getResourceInfo() {
        return resourceInfo;
    }

    public int getDate() {
        // Uses the same packing as ResourceDateView.getDate, year·10000 + month·100 + day, so the
        // two values can be compared.
        return resourceInfo.getYearInt() * 10000 + resourceInfo.getMonthInt() * 100 + resourceInfo.getDateInt();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only records the paused flag and does not call the superclass, so the view's own enabled
        // state is left unchanged.
        mPaused = !enabled;
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onResourceViewClick(this);
    }

    public interface ResourceViewListener {
        void onResourceViewClick(ResourceView resourceView);

    }

    public class Task_GetImage extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs on a worker thread. Both branches read a degree value from the file at getPath
            // and rotate the thumbnail by it.
            Bitmap bmp = resourceInfo.getPreview().equals("pic") ?
                    ImageUtils.getRotateBitmap(ImageUtils.getImageThumbnail(resourceInfo.getPath(), 140, 140),
                            ImageUtils.readPictureDegree(resourceInfo.getPath())) :
                    ImageUtils.getRotateBitmap(ImageUtils.getVideoThumbnail(resourceInfo.getPath(), 140, 140, 3),
                            ImageUtils.readPictureDegree(resourceInfo.getPath()));
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so touching img here is allowed; a null
            // thumbnail leaves the current image in place.
            if (result != null)
                img.setImageBitmap(result);
        }

    }

    private boolean mPaused;

}
