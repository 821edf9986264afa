/*
 * Renders one comment as a single styled line in the comment_name text view. The line is built as
 * HTML: the author's name in a colored font, then the content. When a reply target name is
 * present, the literal 回复 and that name in the same color are placed between them. setComments
 * keeps the comment and its parent DynamiqueView, so handlers can read both back later.
 */
package net.fenrezo.xueletong.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.xueletong.R;
import net.fenrezo.xueletong.model.Comments;

public class CommentView extends LinearLayout {
	
	private DynamiqueView dynamiqueView = null;
	private Comments comments = null;
	public CommentView(Context context) {
		this(context, null);
	}

	public CommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setComments(DynamiqueView dynamiqueView,Comments comments){
		this.dynamiqueView = dynamiqueView;
		this.comments = comments;
		// A null or empty reply target name falls through to the plain form, with no reply target;
		// a null comments argument throws here.
		if (comments.getAntherrealname() != null && !comments.getAntherrealname().equals("")) {
			((TextView) findViewById(R.id.comment_name)).setText(Html.fromHtml("<font color='#485c7f'>"+comments.getRealname()+"</font>"+"回复"+"<font color='#485c7f'>"+comments.getAntherrealname()+"：</font>" +comments.getContent()));
		} else {
			((TextView) findViewById(R.id.comment_name)).setText(Html.fromHtml("<font color='#485c7f'>"+comments.getRealname()+"：</font>" +comments.getContent()));
		}
	}
	
	public Comments getComments(){
		return this.comments;
	}
	
	public DynamiqueView getDynamiqueView(){
		return this.dynamiqueView;
	}
}
