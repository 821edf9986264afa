/*
 * Shows one attachment as a row whose child text view holds the file's size and an icon for its
 * type, and reports taps to a listener. The view looks up its text child in init. setData calls
 * init again, so that lookup is repeated once the layout's children exist, then fills the text.
 * The stored attachment can be read back through getAttachment when a tap is reported.
 */
package net.fenrezo.xueletong.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.xueletong.Activity.Preview.SelectClassActivity;
import net.fenrezo.xueletong.R;
import net.fenrezo.xueletong.model.Attachments;
import net.fenrezo.xueletong.utils.FileUtil;

public class AttachmentView  extends RelativeLayout {
	
	public static interface OnAttachmentClickListener {
		void onAttachmentClick(AttachmentView view);
	}
	
	private Attachments attachment = null;
	private OnAttachmentClickListener onClickListener = null;
	
	TextView content;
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
		// Children inflated from a layout are added after the constructor runs, so this lookup can
		// come back null here; setData repeats it before using content.
		content = (TextView)findViewById(R.id.attachment_content);
		// Each call installs a fresh click listener, which replaces the previous one; the listener
		// reads onClickListener when tapped, so it can be set before or after this.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null){
					onClickListener.onAttachmentClick(AttachmentView.this);
				}
			}
		});
	}
	
	public void setData(Attachments attachment) {
		this.attachment = attachment;
		init();
		if (this.attachment != null) {
			Resources res = getResources();
			// Filesize is held as a string and parsed to a long, so a null or non-numeric value
			// throws before the icon is chosen.
			content.setText(FileUtil.getFileSize(Long.parseLong(attachment.getFilesize())));
			// File types are compared as the string form of the numeric constants; any other type
			// leaves the current left drawable as it was.
			if(this.attachment.getFiletype().equals(SelectClassActivity.H_PIC+"")){
				content.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_photo_small), null, null,null);
			}else if(this.attachment.getFiletype().equals(SelectClassActivity.H_AUDIO+"")){
				content.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_audio_small), null, null,null);
			}else if(this.attachment.getFiletype().equals(SelectClassActivity.H_VIDEO+"")){
				content.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_video_small), null, null,null);
			}
		}
	}     
	
	public void setOnAttachmentClickListener(OnAttachmentClickListener listener) {
		this.onClickListener = listener;
	}
	
	public Attachments getAttachment() {
		return attachment;
	}
}
