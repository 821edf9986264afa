/*
 * Carries one image task's result to a handler: the target view, a loaded bitmap or drawable, and
 * the source string.
 */
package net.fenrezo.shisheng.IxAsyncTask;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageAsyncTaskMessage {
	
	public ImageView view = null;
	public Bitmap bitmap = null;
	public Drawable drawable = null;
	public String url = "";
	
	
}
