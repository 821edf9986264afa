/*
 * Shows videos from the external media store in a four-column grid; tapping a cell opens a preview
 * of that video, and a result code of 1 from the preview is passed back to the caller. Unlike the
 * image picker, the query runs on the main thread in onCreate, after which 15 cells are placed at
 * once and 15 more each time the scroll view reaches its bottom. Thumbnails are requested by media
 * id and arrive through handler.
 */
package net.fenrezo.xueletong.Activity.Preview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Media;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.fenrezo.xueletong.IxAsyncTask.ImageAsyncTask;
import net.fenrezo.xueletong.IxAsyncTask.ImageAsyncTaskMessage;
import net.fenrezo.xueletong.R;

public class SelectVideoActivity extends Activity {
    /**
     * IMAGE tags thumbnail messages to handler; PREVIEW is the request code for the video preview
     * screen.
     */
    private static final int IMAGE = 1;
    private static final int PREVIEW = 2;
    LinearLayout lines, items = null;
    /**
     * Count of placed cells, kept between GetNext calls; it also picks the entry list.size() - n -
     * 1.
     */
    int n = 0;
    private ArrayList<String> selects = new ArrayList<String>();
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    boolean isResource = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_selectvideo);
        isResource = getIntent().getBooleanExtra("isResource", false);
        init();
        // list is complete before the first GetNext because the query runs synchronously here.
        loadPics();
        // Because 15 is not a multiple of four, the first call fills three rows plus three cells
        // of a fourth; the next call puts n = 15 in that row's fourth slot, since items is kept.
        GetNext(15);
        ((ScrollView) findViewById(R.id.scroll)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Triggers when the content height is no more than the view height plus the
                    // scroll offset, that is, when the bottom of the list is visible.
                    if (view.getScrollY() > 0 && ((ScrollView) findViewById(R.id.scroll)).getChildAt(0).getMeasuredHeight() <= view.getHeight() + view.getScrollY()) {
                        GetNext(15);
                    }
                }
                return false;
            }
        });

    }

    private void init() {
        lines = (LinearLayout) findViewById(R.id.items);
    }

    /**
     * Queries videos ascending by _ID and keeps only existing, non-empty files, each as a map with
     * the keys id and path.
     */
    private void loadPics() {
        ContentResolver cr = this.getContentResolver();
        String[] projection = {Media._ID, Media.DATA};
        Cursor cur = managedQuery(Media.EXTERNAL_CONTENT_URI, projection, null, null, Media._ID);
        if (cur != null && cur.moveToFirst()) {
            int _idColumn = cur.getColumnIndex(Media._ID);
            int dataMedia = cur.getColumnIndex(Media.DATA);
            do {
                int _id = cur.getInt(_idColumn);
                String image_path = cur.getString(dataMedia);
                HashMap<String, String> hash = new HashMap<String, String>();
                hash.put("id", _id + "");
                hash.put("path", image_path);
                if (new File(image_path).exists() && new File(image_path).length() > 0)
                    list.add(hash);
            } while (cur.moveToNext());
        }
    }

    /**
     * Places up to count more cells, highest ids first; only the media id is passed for the
     * thumbnail, and the label keeps that id for the click handlers.
     */
    public void GetNext(int count) {
        for (int i = 0; i < count && n < list.size(); i++) {
            if (items == null || n % 4 == 0) {
                items = (LinearLayout) LayoutInflater.from(SelectVideoActivity.this).inflate(R.layout.item_preview_video, null);
                lines.addView(items);
            }
            if (n % 4 == 0) {
                items.findViewById(R.id.pre_pan1).setVisibility(View.VISIBLE);
                ImageAsyncTask.loadVideoPreview(handler, IMAGE, getApplicationContext().getContentResolver(), (ImageView) items.findViewById(R.id.preview_image_1), list.get(list.size() - n - 1).get("id"));
                ((TextView) items.findViewById(R.id.id_1)).setText(list.get(list.size() - n - 1).get("id"));
            } else if (n % 4 == 1) {
                items.findViewById(R.id.pre_pan2).setVisibility(View.VISIBLE);
                ImageAsyncTask.loadVideoPreview(handler, IMAGE, getApplicationContext().getContentResolver(), (ImageView) items.findViewById(R.id.preview_image_2), list.get(list.size() - n - 1).get("id"));
                ((TextView) items.findViewById(R.id.id_2)).setText(list.get(list.size() - n - 1).get("id"));
            } else if (n % 4 == 2) {
                items.findViewById(R.id.pre_pan3).setVisibility(View.VISIBLE);
                ImageAsyncTask.loadVideoPreview(handler, IMAGE, getApplicationContext().getContentResolver(), (ImageView) items.findViewById(R.id.preview_image_3), list.get(list.size() - n - 1).get("id"));
                ((TextView) items.findViewById(R.id.id_3)).setText(list.get(list.size() - n - 1).get("id"));
            } else if (n % 4 == 3) {
                items.findViewById(R.id.pre_pan4).setVisibility(View.VISIBLE);
                ImageAsyncTask.loadVideoPreview(handler, IMAGE, getApplicationContext().getContentResolver(), (ImageView) items.findViewById(R.id.preview_image_4), list.get(list.size() - n - 1).get("id"));
                ((TextView) items.findViewById(R.id.id_4)).setText(list.get(list.size() - n - 1).get("id"));
            }
            n++;
        }
    }


    /**
     * An empty id, from a label never filled, is ignored; a matching entry opens
     * VideoPreviewActivity with its path and the resource flag.
     */
    public void Click(String id) {
        if (!id.equals("")) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("id").equals(id)) {
                    VideoPreviewActivity.show(SelectVideoActivity.this, PREVIEW, list.get(i).get("path"), isResource);
                }
            }

        }
    }

    /**
     * 点击组件 1
     *
     * @param view
     */
    public void Click1(View view) {
        // Reads the media id from the tapped cell's hidden label and opens that video.
        TextView id = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_1);
        Click(id.getText().toString());
    }

    /**
     * 点击组件 2
     *
     * @param view
     */
    public void Click2(View view) {
        TextView id = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_2);
        Click(id.getText().toString());
    }

    /**
     * 点击组件 3
     *
     * @param view
     */
    public void Click3(View view) {
        TextView id = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_3);
        Click(id.getText().toString());
    }

    /**
     * 点击组件 4
     *
     * @param view
     */
    public void Click4(View view) {
        TextView id = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_4);
        Click(id.getText().toString());
    }

    /**
     * Created with the activity on the main thread, so thumbnails are set on the UI thread;
     * messages without a payload are skipped.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == IMAGE) {
                if (msg.obj != null)
                    ((ImageAsyncTaskMessage) msg.obj).view.setImageBitmap(((ImageAsyncTaskMessage) msg.obj).bitmap);
            }
        }

        ;
    };

    /**
     * Starts the picker for a result; the caller gets code 1 with the preview screen's data, or 0
     * from the back button.
     */
    public static void show(Activity context, int code, boolean isresource) {
        Intent intent = new Intent(context, SelectVideoActivity.class);
        intent.putExtra("isResource", isresource);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(intent, code);
    }

    public void UpLoad(View view) {
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            if (selects.contains(list.get(i).get("id"))) {
                str += list.get(i).get("path") + "\r\n";
            }
        }
        finish();
    }

    public void Back_OnClick(View view) {
        this.setResult(0);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the preview closes the picker and forwards its data; any other
        // result leaves the grid open.
        if (requestCode == PREVIEW) {
            if (resultCode == 1) {
                setResult(1, data);
                SelectVideoActivity.this.finish();
            }
        }
    }
}
