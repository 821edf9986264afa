/*
 * Lets the user pick images from the device's external media store in a four-column grid, then
 * returns the chosen file paths to the caller or passes them on to an edition-selection screen. A
 * background task fills list from MediaStore, after which GetNext inflates rows of four cells,
 * walking list from its end so the highest _ID comes first, and requests thumbnails that arrive
 * through handler. Taps on a cell or its checkbox go through Check, which toggles the id in
 * selects, enforces max and updates the counter and the upload and preview buttons. UpLoad and
 * Preview map the selected ids back to paths, and a result code of 1 from the preview or edition
 * screen is forwarded to the caller.
 */
package net.fenrezo.xueletong.Activity.Preview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.fenrezo.xueletong.Activity.BaseActivity;
import net.fenrezo.xueletong.Activity.Upload.SelectEditionActivity;
import net.fenrezo.xueletong.IxAsyncTask.ImageAsyncTask;
import net.fenrezo.xueletong.IxAsyncTask.ImageAsyncTaskMessage;
import net.fenrezo.xueletong.R;
import net.fenrezo.xueletong.messages.ImageHelper;

public class SelectPicActivity extends BaseActivity {
    /**
     * IMAGE is the handler message code for finished thumbnails, while UPLOAD and PREVIEW are
     * activity request codes, so IMAGE and PREVIEW sharing the value 1 does not collide.
     */
    static final int IMAGE = 1;
    static final int UPLOAD = 2;
    static final int PREVIEW = 1;
    /**
     * lines is the vertical container of rows, and items is the row currently being filled, kept
     * between GetNext calls until its four cells are used.
     */
    LinearLayout lines, items = null;
    /**
     * Counts the cells placed so far; it also indexes list from its end and survives between
     * GetNext calls so paging continues where it stopped.
     */
    int n = 0;
    /**
     * Media ids as strings in the order they were checked; that order sets the order of paths in
     * UpLoad and Preview.
     */
    private ArrayList<String> selects = new ArrayList<String>();
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    boolean isResource = false;
    /**
     * Maximum number of selectable images; 0, the default when the extra is absent, means no limit
     * in Check.
     */
    int max = 0;
    /**
     * The launching intent, reused by UpLoad to carry the paths back through setResult.
     */
    Intent intent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_selectpic);
        intent = getIntent();
        isResource = getIntent().getBooleanExtra("isResource", false);
        max = getIntent().getIntExtra("max", 0);
        init();
        // The media query runs off the main thread, and the grid is filled only in onPostExecute
        // once the query is done.
        new LoadedPic().execute();
    }

    private void init() {
        lines = (LinearLayout) findViewById(R.id.items);
    }

    /**
     * Runs on the LoadedPic background thread and appends one map with the keys id, path and data
     * per kept row; a second call would append every image again.
     */
    private void loadPics() {
        ContentResolver cr = this.getContentResolver();
        String[] projection = {Media._ID, Media.DATA, Media.DATA};
        // Sorting ascending by _ID means that reading list from its end, as GetNext does, shows
        // the highest ids first.
        Cursor cur = managedQuery(Media.EXTERNAL_CONTENT_URI, projection, null, null, Media._ID);
        if (cur != null && cur.moveToFirst()) {
            int _idColumn = cur.getColumnIndex(Media._ID);
            int dataColumn = cur.getColumnIndex(Media.DATA);
            int dataMedia = cur.getColumnIndex(Media.DATA);
            do {
                int _id = cur.getInt(_idColumn);
                String image_path = cur.getString(dataMedia);
                HashMap<String, String> hash = new HashMap<String, String>();
                hash.put("id", _id + "");
                hash.put("path", image_path);
                hash.put("data", cur.getString(dataColumn));
                // Skips files that are missing, empty or under /fenrezo/temp, so the grid only
                // offers real, non-empty files.
                if (new File(image_path).exists() && new File(image_path).length() > 0 && !image_path.contains("/fenrezo/temp"))
                    list.add(hash);
            } while (cur.moveToNext());
        }

    }

    /**
     * Places up to count further cells. The cell slot is n % 4 and the entry is list.size() - n -
     * 1. With 30 images, GetNext(28) fills seven rows from list[29] down to list[2]; a later call
     * places n = 28 and 29 in an eighth row, and its slots 3 and 4 stay hidden.
     */
    public void GetNext(int count) {
        for (int i = 0; i < count && n < list.size(); i++) {
            // A new row is inflated on the first call or at each multiple of four; otherwise a
            // partly filled row left by an earlier call is continued.
            if (items == null || n % 4 == 0) {
                items = (LinearLayout) LayoutInflater.from(SelectPicActivity.this).inflate(R.layout.item_preview, null);
                lines.addView(items);
            }
            if (n % 4 == 0) {
                items.findViewById(R.id.pre_pan1).setVisibility(View.VISIBLE);
                // The thumbnail loads asynchronously and is posted to handler with IMAGE; the id
                // label stores the media id so the click handlers can tell which image the cell
                // shows.
                ImageAsyncTask.loadImagePreview(handler, IMAGE, getApplicationContext().getContentResolver(), (ImageView) items.findViewById(R.id.preview_image_1), list.get(list.size() - n - 1).get("id"), list.get(list.size() - n - 1).get("path"));
                ((TextView) items.findViewById(R.id.id_1)).setText(list.get(list.size() - n - 1).get("id"));
            } else if (n % 4 == 1) {
                items.findViewById(R.id.pre_pan2).setVisibility(View.VISIBLE);
                ImageAsyncTask.loadImagePreview(handler, IMAGE, getApplicationContext().getContentResolver(), (ImageView) items.findViewById(R.id.preview_image_2), list.get(list.size() - n - 1).get("id"), list.get(list.size() - n - 1).get("path"));
                ((TextView) items.findViewById(R.id.id_2)).setText(list.get(list.size() - n - 1).get("id"));
            } else if (n % 4 == 2) {
                items.findViewById(R.id.pre_pan3).setVisibility(View.VISIBLE);
                ImageAsyncTask.loadImagePreview(handler, IMAGE, getApplicationContext().getContentResolver(), (ImageView) items.findViewById(R.id.preview_image_3), list.get(list.size() - n - 1).get("id"), list.get(list.size() - n - 1).get("path"));
                ((TextView) items.findViewById(R.id.id_3)).setText(list.get(list.size() - n - 1).get("id"));
            } else if (n % 4 == 3) {
                items.findViewById(R.id.pre_pan4).setVisibility(View.VISIBLE);
                ImageAsyncTask.loadImagePreview(handler, IMAGE, getApplicationContext().getContentResolver(), (ImageView) items.findViewById(R.id.preview_image_4), list.get(list.size() - n - 1).get("id"), list.get(list.size() - n - 1).get("path"));
                ((TextView) items.findViewById(R.id.id_4)).setText(list.get(list.size() - n - 1).get("id"));
            }
            n++;
        }
    }


    /**
     * Opens a single-image preview for the list entry whose id matches; an empty id, from a label
     * never filled, is ignored.
     */
    public void Click(String id) {
        if (!id.equals("")) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("id").equals(id)) {
                    Intent intent = new Intent();
                    ArrayList<ImageHelper> imageHelpers = new ArrayList<ImageHelper>();
                    ImageHelper imageHelper = new ImageHelper();
                    imageHelper.setPath(list.get(i).get("path"));
                    imageHelpers.add(imageHelper);
                    intent.putExtra("imagehelpers", imageHelpers);
                    intent.putExtra("btn2", "上传");
                    intent.putExtra("isshowbar", true);
                    if (isResource)
                        intent.putExtra("edition", true);
                    ImagePreviewActivity.show(SelectPicActivity.this, PREVIEW, intent);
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
        // A tap on the cell body toggles the sibling checkbox, and Check's answer becomes the box
        // state, so a refusal at max leaves it unchecked.
        final CheckBox check = (CheckBox) ((View) view.getParent()).findViewById(R.id.check1);
        final TextView id = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_1);
        check.setChecked(Check(id.getText().toString()));
    }

    /**
     * 点击组件 2
     *
     * @param view
     */
    public void Click2(View view) {
        CheckBox check = (CheckBox) ((View) view.getParent()).findViewById(R.id.check2);
        TextView id = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_2);
        check.setChecked(Check(id.getText().toString()));
    }

    /**
     * 点击组件 3
     *
     * @param view
     */
    public void Click3(View view) {
        CheckBox check = (CheckBox) ((View) view.getParent()).findViewById(R.id.check3);
        TextView id = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_3);
        check.setChecked(Check(id.getText().toString()));
    }

    /**
     * 点击组件 4
     *
     * @param view
     */
    public void Click4(View view) {
        CheckBox check = (CheckBox) ((View) view.getParent()).findViewById(R.id.check4);
        TextView id = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_4);
        check.setChecked(Check(id.getText().toString()));
    }

    /**
     * Toggles id in selects and returns the new checked state. Unchecking is always allowed.
     * Checking is refused with a toast once max is reached: with max = 3 and three ids selected, a
     * fourth returns false. Otherwise it returns true.
     */
    public boolean Check(String id) {
        if (selects.contains(id)) {
            selects.remove(id);
            // After a removal the counter and both buttons show the remaining count; at zero the
            // counter is hidden and upload and preview are disabled.
            if (selects.size() > 0) {
                ((TextView) findViewById(R.id.upload_num)).setText("" + selects.size());
                ((TextView) findViewById(R.id.upload_num)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_upload)).setEnabled(true);
                ((Button) findViewById(R.id.btn_preview)).setEnabled(true);
            } else {
                ((TextView) findViewById(R.id.upload_num)).setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_upload)).setEnabled(false);
                ((Button) findViewById(R.id.btn_preview)).setEnabled(false);
            }
            return false;
        }
        // Because max = 0 skips this test, the default leaves selection unlimited.
        if (max > 0 && selects.size() >= max) {
            Toast.makeText(SelectPicActivity.this, "最多可选择" + max + "张图片", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            selects.add(id);
            if (selects.size() > 0) {
                ((TextView) findViewById(R.id.upload_num)).setText("" + selects.size());
                ((TextView) findViewById(R.id.upload_num)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_upload)).setEnabled(true);
                ((Button) findViewById(R.id.btn_preview)).setEnabled(true);
            } else {
                ((TextView) findViewById(R.id.upload_num)).setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_upload)).setEnabled(false);
                ((Button) findViewById(R.id.btn_preview)).setEnabled(false);
            }
            return true;
        }
    }

    /**
     * The CheckBox has already flipped itself by the time this runs; setChecked overwrites that
     * with Check's result so the box always matches selects.
     */
    public void Check1(View view) {
        final TextView id = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_1);
        ((CheckBox) view).setChecked(Check(id.getText().toString()));
    }

    public void Check2(View view) {
        TextView id = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_2);
        ((CheckBox) view).setChecked(Check(id.getText().toString()));
    }

    public void Check3(View view) {
        TextView id = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_3);
        ((CheckBox) view).setChecked(Check(id.getText().toString()));
    }

    public void Check4(View view) {
        TextView id = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.id_4);
        ((CheckBox) view).setChecked(Check(id.getText().toString()));
    }

    /**
     * Built while the activity is constructed on the main thread, so bitmaps are set on the UI
     * thread; messages with a null obj are dropped.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == IMAGE) {
                if (msg.obj != null) {
                    ((ImageAsyncTaskMessage) msg.obj).view.setImageBitmap(((ImageAsyncTaskMessage) msg.obj).bitmap);
                }
            }
        }

        ;
    };

    /**
     * Starts the picker for a result: code 1 with a paths extra after an upload, or 0 from the
     * back button.
     */
    public static void show(Activity context, int code, boolean isresource, int max) {
        Intent intent = new Intent(context, SelectPicActivity.class);
        intent.putExtra("isResource", isresource);
        intent.putExtra("max", max);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(intent, code);
    }

    /**
     * Builds a CRLF-separated path string in selection order. list is scanned from its end and
     * each path is stored at its index j in selects; the scan stops once all are found. For
     * example, selects ["7", "3"] yields "path7\r\npath3\r\n".
     */
    public void UpLoad(View view) {
        String str = "";
        int n = 0;
        String[] path = new String[selects.size()];
        for (int i = list.size() - 1; i >= 0; i--) {
            for (int j = 0; j < selects.size(); j++) {
                if (selects.get(j).equals(list.get(i).get("id"))) {
                    path[j] = list.get(i).get("path");
                    n++;
                    break;
                }
            }
            if (n == path.length)
                break;
        }
        for (int i = 0; i < path.length; i++) {
            str += path[i] + "\r\n";
        }
        // Without resource mode the paths and type "pic" go back in the launching intent with code
        // 1; in resource mode they go to SelectEditionActivity, whose result comes back through
        // onActivityResult.
        if (!isResource) {
            intent.putExtra("paths", str);
            intent.putExtra("type", "pic");
            setResult(1, intent);
            finish();
        } else {
            SelectEditionActivity.show(SelectPicActivity.this, UPLOAD, str, "pic");
        }
    }

    /**
     * Maps the selected ids to paths with the same ordered lookup as UpLoad, then opens one
     * multi-image preview with them.
     */
    public void Preview(View view) {
        Intent intent = new Intent();
        ArrayList<ImageHelper> imageHelpers = new ArrayList<ImageHelper>();
        int n = 0;
        String[] path = new String[selects.size()];
        for (int i = list.size() - 1; i >= 0; i--) {
            for (int j = 0; j < selects.size(); j++) {
                if (selects.get(j).equals(list.get(i).get("id"))) {
                    path[j] = list.get(i).get("path");
                    n++;
                    break;
                }
            }
            if (n == path.length)
                break;
        }
        for (int i = 0; i < path.length; i++) {
            ImageHelper imageHelper = new ImageHelper();
            imageHelper.setPath(path[i]);
            imageHelpers.add(imageHelper);
        }
        intent.putExtra("imagehelpers", imageHelpers);
        intent.putExtra("btn2", "上传");
        intent.putExtra("isshowbar", true);
        if (isResource)
            intent.putExtra("edition", true);
        ImagePreviewActivity.show(SelectPicActivity.this, PREVIEW, intent);
    }


    public void Back_OnClick(View view) {
        this.setResult(0);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the preview or edition screen closes the picker, passing that
        // screen's data on unchanged; any other code keeps the picker open for more choices.
        if (requestCode == PREVIEW) {
            if (resultCode == 1) {
                setResult(1, data);
                SelectPicActivity.this.finish();
            }
        } else if (requestCode == UPLOAD) {
            if (resultCode == 1) {
                setResult(1, data);
                SelectPicActivity.this.finish();
            }
        }

    }

    /**
     * Shows a loading dialog, runs loadPics in the background, then on the main thread places the
     * first 28 cells (seven rows) and installs the scroll listener.
     */
    private class LoadedPic extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            displayLoadingDlg("加载中...");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            loadPics();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dismissLoadingDlg();
            GetNext(28);
            ((ScrollView) SelectPicActivity.this.findViewById(R.id.scroll)).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        // Loads more once the content is scrolled and its bottom is reached: with
                        // a content height of 2000, a view height of 800 and a scroll of 1200,
                        // 2000 <= 2000 holds and four more rows are added. Returning false leaves
                        // normal scrolling to the ScrollView.
                        if (view.getScrollY() > 0 && ((ScrollView) SelectPicActivity.this.findViewById(R.id.scroll)).getChildAt(0).getMeasuredHeight() <= view.getHeight() + view.getScrollY()) {
                            GetNext(16);
                        }
                    }
                    return false;
                }
            });
        }
    }
}
