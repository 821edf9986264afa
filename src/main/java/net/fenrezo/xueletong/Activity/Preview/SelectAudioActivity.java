/*
 * Lists the device's MP3 audio files in pages and passes the user's pick on to a preview screen.
 * The loadAudio method fills the list of id/path maps once in onCreate, and GetNext then inflates
 * rows from that list, newest media id first, using the shared cursor n. Scrolling to the bottom
 * asks for five more rows, and tapping a row finds its map by the id stored in the row's hint.
 * When the preview returns result code 1, that result and its data are passed back to this
 * screen's caller.
 */
package net.fenrezo.xueletong.Activity.Preview;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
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

import net.fenrezo.xueletong.R;
import net.fenrezo.xueletong.utils.FileUtil;

public class SelectAudioActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_selectaudio);

        lines = (LinearLayout) findViewById(R.id.items);
        // Not used for display here, only handed on unchanged to AudioPreviewActivity when a row
        // is tapped.
        isResource = getIntent().getBooleanExtra("isResource", false);

        loadAudio();
        // Shows the first page of 15 rows, and scrolling appends pages of 5.
        GetNext(15);

        ((ScrollView) findViewById(R.id.scrollView)).setOnTouchListener(new ScrollView.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Load more items once the list is scrolled to the bottom
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The bottom is reached when the content height is no more than the visible
                    // height plus the scroll offset, for example 1200 <= 800 + 400; the scrollY >
                    // 0 test stops this firing before the user has scrolled at all.
                    if (v.getScrollY() > 0 && ((ScrollView) findViewById(R.id.scrollView)).getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY()) {
                        GetNext(5);
                    }
                }
                // Returning false lets the ScrollView still handle the gesture, so scrolling works
                // as usual.
                return false;
            }
        });
    }

    private static final int PREVIEW = 1;
    private ArrayList<String> selects = new ArrayList<String>();
    LinearLayout lines;
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    private void loadAudio() {
        getContentResolver();
        String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};
        // Rows come back in ascending _ID order, so the end of the list holds the most recently
        // added media.
        Cursor cur = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Media._ID);
        if (cur != null && cur.moveToFirst()) {
            int _idColumn = cur.getColumnIndex(MediaStore.Audio.Media._ID);
            int dataMedia = cur.getColumnIndex(MediaStore.Audio.Media.DATA);

            for (; ; ) {
                int _id = cur.getInt(_idColumn);
                String image_path = cur.getString(dataMedia);
                if (image_path.endsWith(".mp3")) {
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", "" + _id);
                    hash.put("path", image_path);
                    // Missing or zero-length files are dropped, so every entry in the list had a
                    // non-empty file at load time.
                    if (new File(image_path).exists() && new File(image_path).length() > 0) {
                        list.add(hash);
                    }
                }
                if (!cur.moveToNext()) {
                    break;
                }
            }
        }
    }

    /**
     * Count of list entries already consumed by GetNext, whether or not a row was shown for them.
     */
    int n = 0;

    public void GetNext(int count) {
        for (int i = 0; i < count && n < list.size(); i++) {
            // Reads the list from its end, so with 20 entries the first GetNext(15) takes indices
            // 19 down to 5 and the next GetNext(5) takes 4 down to 0; after that, calls add
            // nothing.
            HashMap<String, String> hash = list.get(list.size() - n - 1);
            File file = new File(hash.get("path"));
            if (file.exists()) {
                View item = LayoutInflater.from(SelectAudioActivity.this).inflate(
                        R.layout.item_audio, null);
                ((TextView) item.findViewById(R.id.audio_name)).setText(file.getName());
                ((TextView) item.findViewById(R.id.audio_name)).setHint(hash.get("id"));
                ((TextView) item.findViewById(R.id.audio_time)).setText(FileUtil.getFileLastModifiedTime(file));
                ((TextView) item.findViewById(R.id.audio_size)).setText(FileUtil.getFileSize(file));
                lines.addView(item);
            }
            // Advances even when the file has disappeared since loading, so a page can show fewer
            // rows than requested.
            n++;
        }
    }

    boolean isResource = false;

    /**
     * Opens the picker for a result; the caller gets code 1 plus the preview's data, or
     * RESULT_CANCELED from the back button.
     */
    public static void show(Activity activity, int requestCode, boolean isResource) {
        Intent intent = new Intent(activity, SelectAudioActivity.class);
        intent.putExtra("isResource", isResource);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    public void Back_OnClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void Click(View view) {
        // Reads the media id that GetNext stored as the row's hint.
        String id = ((TextView) view.findViewById(R.id.audio_name)).getHint().toString();
        if (!id.equals("")) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("id").equals(id)) {
                    // The loop does not stop at the first match, so each entry with this id starts
                    // a preview.
                    AudioPreviewActivity.show(this, PREVIEW, list.get(i).get("path"), isResource);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 from the preview is passed back with its data and this picker closes;
        // other results leave the picker open.
        if (requestCode == PREVIEW && resultCode == 1) {
            setResult(1, data);
            finish();
        }
    }
}
