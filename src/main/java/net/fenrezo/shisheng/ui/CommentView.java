/*
 * Renders one comment as styled HTML: the author name in a fixed color, optionally a connecting
 * reply word and the replied-to name, then the content. It keeps the DynamiqueView and Comments it
 * was given so click handlers can read them back. setComments needs the comment_name TextView to
 * be present, so it must follow inflation.
 */
package net.fenrezo.shisheng.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.Comments;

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

    public void setComments(DynamiqueView dynamiqueView, Comments comments) {
        this.dynamiqueView = dynamiqueView;
        this.comments = comments;
        // A null or empty replied-to name selects the plain form without the reply part.
        if (comments.getAntherrealname() != null && !comments.getAntherrealname().equals("")) {
            ((TextView) findViewById(R.id.comment_name)).setText(Html.fromHtml("<font color='#485c7f'>" + escape(comments.getRealname()) + "</font>回复<font color='#485c7f'>" + escape(comments.getAntherrealname()) + "：</font>" + escape(comments.getContent())));
        } else {
            ((TextView) findViewById(R.id.comment_name)).setText(Html.fromHtml("<font color='#485c7f'>" + escape(comments.getRealname()) + "：</font>" + escape(comments.getContent())));
        }
    }

    private static String escape(String text) {
        // Each piece is HTML-encoded so markup in names or content shows as literal text;
        // String.valueOf turns a null into the text null first.
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    public Comments getComments() {
        return comments;
    }

    public DynamiqueView getDynamiqueView() {
        return dynamiqueView;
    }

}
