/*
 * Shows an attachment as a thumbnail tile: setData picks a placeholder icon by file type, then,
 * when a small-image URL exists, an AsyncTask fetches a bitmap off the UI thread and swaps it in.
 * Clicks on the tile go to an optional OnAttachmentClickListener together with the view itself.
 * The first child must be the ImageView, and the second child is revealed only for video
 * thumbnails.
 */
package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.fenrezo.shisheng.Activity.Preview.SelectClassActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.Attachments;
import net.fenrezo.shisheng.utils.FileUtil;
import net.fenrezo.shisheng.utils.ImageUtils;

public class AttachmentV2View extends RelativeLayout {

    ImageView imageView;
    private Attachments attachment = null;
    private OnAttachmentClickListener onClickListener = null;

    public AttachmentV2View(Context context) {
        this(context, null);
    }

    public AttachmentV2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentV2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Children are looked up by position, so the layout must keep the ImageView first; setData
        // repeats this lookup because children may not exist yet when the constructor runs during
        // inflation.
        imageView = (ImageView) getChildAt(0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (onClickListener != null) {
                    onClickListener.onAttachmentClick(AttachmentV2View.this);
                }
            }
        });
    }

    public void setData(Attachments attachments) {
        attachment = attachments;
        init();
        if (attachment != null) {
            Resources res = getResources();

            // File types are compared against the string form of the SelectClassActivity
            // constants; a type matching none of them leaves the current drawable unchanged.
            if (attachment.getFiletype().equals("" + SelectClassActivity.H_PIC)) {
                imageView.setImageDrawable(res.getDrawable(R.drawable.ic_home_new_photo2));
            } else if (attachment.getFiletype().equals("" + SelectClassActivity.H_AUDIO)) {
                imageView.setImageDrawable(res.getDrawable(R.drawable.ic_home_new_audio2));
            } else if (attachment.getFiletype().equals("" + SelectClassActivity.H_VIDEO)) {
                imageView.setImageDrawable(res.getDrawable(R.drawable.ic_home_new_video2));
            }

            if (!TextUtils.isEmpty(attachment.getSmallurl())) {
                new Task_GetImage().execute(new String[0]);
            }
        }
    }

    public void setOnAttachmentClickListener(OnAttachmentClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public Attachments getAttachment() {
        return attachment;
    }

    public interface OnAttachmentClickListener {
        void onAttachmentClick(AttachmentV2View view);
    }

    public class Task_GetImage extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... paramArrayOfParams) {
            // Runs off the UI thread and reads the current attachment, asking for a 150 by 150
            // bitmap with a local path built from user id, attachment id and extension, e.g. uid
            // 12, id 34, extension jpg gives .../temp/v1234.jpg.
            return ImageUtils.getWebImage(attachment.getSmallurl(), FileUtil.initPath() + "/temp/v" + ((App) getContext().getApplicationContext()).getUserInfo().getUid() + attachment.getId() + "." + attachment.getExtension(), 150, 150);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the UI thread, so views may be touched here; a null result
            // keeps the placeholder icon.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);

                // The layout must provide a second child at index 1 for this to work.
                if (attachment.getFiletype().equals("" + SelectClassActivity.H_VIDEO)) {
                    getChildAt(1).setVisibility(View.VISIBLE);
                }
            }
        }

    }
}
