/*
 * Lists MP3 files from the external audio media store as rows that load in pages, highest media ID
 * first, and passes back a choice made on the preview screen. loadAudio fills list once in
 * onCreate. GetNext then inflates rows from the end of list, using n as a cursor shared across
 * calls: 15 rows at start and 5 more each time a drag reaches the bottom of the scroll view. A row
 * carries its media ID in the name's hint. Click uses it to open AudioPreviewActivity, and result
 * code 1 from that screen is forwarded to this screen's caller.
 */
package net.fenrezo.shisheng.Activity.Preview;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.utils.FileUtil;

public class SelectAudioActivity extends Activity {
	private static final int PREVIEW = 1;
	LinearLayout lines;
	/**
	 * Count of list entries already consumed by GetNext; the next entry read is list.size() - n -
	 * 1.
	 */
	int n = 0;
	private ArrayList<String> selects = new ArrayList<String>();
	/**
	 * Each entry maps "id" to the media ID and "path" to the file path.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	boolean isResource = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_selectaudio);
		lines = (LinearLayout) findViewById(R.id.items);
		
		// Only forwarded to the preview screen.
		isResource = this.getIntent().getBooleanExtra("isResource", false);
		loadAudio();

		GetNext(15);

		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				// load more items once the list has been scrolled to the bottom
				if (arg1.getAction() == MotionEvent.ACTION_MOVE) {
					if (v.getScrollY() > 0) {
						// Bottom reached when content height fits within height plus scroll
						// offset; content 2000, view 800, scrollY 1200 gives 2000 <= 2000, so five
						// more rows load.
						if (scrollView.getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY()) {
							GetNext(5);
						}
					}
				}
				// Returning false lets the ScrollView still handle the scroll itself.
				return false;
			}
		});
	}

	private void loadAudio() {
		getContentResolver();
		String[] cols = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA };
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Rows come sorted by ascending _ID, so reading list from its end shows the highest IDs
		// first.
		Cursor cur = managedQuery(uri, cols, null, null, MediaStore.Audio.Media._ID);
		if (cur != null && cur.moveToFirst()) {
			int _idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
			int dataMedia = cur.getColumnIndex(MediaStore.Audio.Media.DATA);
			do {
				int n = cur.getInt(_idColumn);
				String image_path = cur.getString(dataMedia);
				// endsWith is case-sensitive, so a path ending in ".MP3" is skipped.
				if (image_path.endsWith(".mp3")) {
					HashMap<String, String> h = new HashMap<String, String>();
					h.put("id", n + "");
					h.put("path", image_path);
					// Files that are missing or empty are left out.
					if (new File(image_path).exists() && new File(image_path).length() > 0)
						list.add(h);
				}
			} while (cur.moveToNext());
		}
	}

	/**
	 * n counts entries consumed across all calls. An entry whose file has since vanished still
	 * uses one of the count slots but adds no row.
	 */
	public void GetNext(int count) {
		// With 20 entries, GetNext(15) shows entries 19 down to 5 and sets n to 15, GetNext(5)
		// shows 4 to 0, and later calls add nothing.
		for (int i = 0; i < count; i++) {
			if (n < list.size()) {
				HashMap<String, String> h = list.get(list.size() - n - 1);
				File f = new File(h.get("path"));
				if (f.exists()) {
					// The name view gets the file name as text and the media ID as its hint, which
					// Click reads back.
					LayoutInflater inflater = LayoutInflater.from(this);
					View item = inflater.inflate(R.layout.item_audio, null);
					((TextView) item.findViewById(R.id.audio_name)).setText(f.getName());
					((TextView) item.findViewById(R.id.audio_name)).setHint(h.get("id"));
					((TextView) item.findViewById(R.id.audio_time)).setText(FileUtil.getFileLastModifiedTime(f));
					((TextView) item.findViewById(R.id.audio_size)).setText(FileUtil.getFileSize(f));
					lines.addView(item);
				}
				n++;
			}
		}
	}

	public static void show(Activity activity, int code,boolean isResource) {
		Intent intent = new Intent(activity, SelectAudioActivity.class);
		intent.putExtra("isResource", isResource);
		// CLEAR_TOP removes any activities above an existing instance of this screen in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, code);
	}

	public void Back_OnClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void Click(View v) {
		String id = ((TextView) v.findViewById(R.id.audio_name)).getHint().toString();
		// Rows with an empty hint are ignored; otherwise every entry with a matching id opens a
		// preview.
		if (!id.equals("")) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).get("id").equals(id)) {
					AudioPreviewActivity.show(this, PREVIEW, list.get(i).get("path"),isResource);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only result 1 from the preview is forwarded, with the preview's intent, and this screen
		// closes; any other result keeps it open.
		if (requestCode == PREVIEW && resultCode == 1) {
			setResult(1,intent);
			finish();
		}
	}
}
