/*
 * Shows an attachment as a text row: setData writes the file size into the attachment_content
 * TextView and puts a small left icon chosen by file type. Clicks on the row go to an optional
 * OnAttachmentClickListener, which receives this view and can read the bound Attachments through
 * getAttachment.
 */
package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.shisheng.Activity.Preview.SelectClassActivity;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.Attachments;
import net.fenrezo.shisheng.utils.FileUtil;

public class AttachmentView extends RelativeLayout {

    TextView content;
    private Attachments attachment = null;
    private OnAttachmentClickListener onClickListener = null;

    public AttachmentView(Context context) {
        this(context, null);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Found by id rather than by position; setData repeats the lookup because the child may
        // not exist yet when the constructor runs during inflation.
        content = (TextView) findViewById(R.id.attachment_content);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (onClickListener != null) {
                    onClickListener.onAttachmentClick(AttachmentView.this);
                }
            }
        });
    }

    public void setData(Attachments attachments) {
        attachment = attachments;
        init();
        if (attachment != null) {
            Resources res = getResources();
            // The size string must parse as a long, otherwise Long.parseLong throws
            // NumberFormatException; FileUtil.getFileSize turns the byte count into the displayed
            // text.
            content.setText(FileUtil.getFileSize(Long.parseLong(attachments.getFilesize())));
            // Only the left compound drawable is set; a type matching no constant leaves whatever
            // icon was there before.
            if (attachment.getFiletype().equals("" + SelectClassActivity.H_PIC)) {
                content.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_photo_small), null, null, null);
            } else if (attachment.getFiletype().equals("" + SelectClassActivity.H_AUDIO)) {
                content.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_audio_small), null, null, null);
            } else if (attachment.getFiletype().equals("" + SelectClassActivity.H_VIDEO)) {
                content.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_video_small), null, null, null);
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
        void onAttachmentClick(AttachmentView view);
    }
}
