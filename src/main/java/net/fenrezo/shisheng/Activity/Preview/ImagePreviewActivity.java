/*
 * Shows a swipeable full-screen gallery of images passed in as a serialized list. Full-size
 * bitmaps and thumbnails load on background tasks and are cached by position. The gallery adapter
 * pulls them through two callbacks: the activity's own getImage for large images and an anonymous
 * one for thumbnails. Each finished task stores its bitmap and calls notifyDataSetChanged so the
 * adapter asks again. Selecting an item starts its full-size load, drops cached bitmaps exactly
 * five positions away and updates the counter. Buttons return the paths to the caller, open an
 * edition picker, save the current image to the media store, or change a file's unit through the
 * API.
 */
package net.fenrezo.shisheng.Activity.Preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.Activity.Upload.SelectEditionActivity;
import net.fenrezo.shisheng.App;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.messages.ImageHelper;
import net.fenrezo.shisheng.ui.GalleryAdapter;
import net.fenrezo.shisheng.ui.MyImageView;
import net.fenrezo.shisheng.ui.PicGallery;
import net.fenrezo.shisheng.utils.API;
import net.fenrezo.shisheng.utils.ImageUtils;

public class ImagePreviewActivity extends BaseActivity implements GalleryAdapter.GalleryGetImage, AdapterView.OnItemSelectedListener {
    /**
     * Only the target class is set on the caller's intent, so the extras the caller already put
     * there (imagehelpers, position, flags, button labels) reach onCreate; resultcode comes back
     * as the request code in the caller's onActivityResult.
     */
    public static void show(Activity context, int resultcode, Intent intent) {
        intent.setClass(context, ImagePreviewActivity.class);
        context.startActivityForResult(intent, resultcode);
    }

    private PicGallery gallery;

    private GalleryAdapter mAdapter;
    Intent intent;
    boolean isshowtitle = false;
    boolean isshowbar = false;
    boolean isshowsave = false;
    String from;
    private final static int SELECT_EDITION = 2;// 获取编辑状态的结果标记
    /**
     * Request code for the picker opened by Btn1; onActivityResult matches it to start
     * ChangeUnitAsyncTask.
     */
    private final static int CHANGE = 5;
    /**
     * Index of the selected image, read from the intent in onCreate and updated in onItemSelected;
     * Btn3 uses it to choose which image to save.
     */
    private int position = 0;

    ArrayList<ImageHelper> imageHelpers = null;

    /**
     * Full-size load tasks by gallery position; an entry stops onItemSelected from starting a
     * second load for that position.
     */
    HashMap<Integer, Task_GetImage> task_getImages = new HashMap<>();
    HashMap<Integer, Task_GetSmallImage> task_getSmallImages = new HashMap<>();

    /**
     * Full-size bitmaps by position, filled in Task_GetImage.onPostExecute; getImage and Btn3
     * treat a present key as "loaded".
     */
    HashMap<Integer, Bitmap> bitmaps = new HashMap<>();
    /**
     * Thumbnails by position, filled either at once from the local small file or later by
     * Task_GetSmallImage.
     */
    HashMap<Integer, Bitmap> smalls = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android refuses the
        // request once content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_imagepreview);
        intent = getIntent();

        // The caller must supply this list; the title text on the next line already needs its
        // size.
        imageHelpers = (ArrayList<ImageHelper>) intent.getSerializableExtra("imagehelpers");
        // The counter is one-based, e.g. position 2 of five images shows "3/5".
        position = intent.getIntExtra("position", 0);
        ((TextView) findViewById(R.id.tv_title)).setText((position + 1) + "/" + imageHelpers.size());

        from = intent.getStringExtra("from");

        // By default the title bar is shown, while the bottom bar and the save button stay hidden.
        isshowtitle = intent.getBooleanExtra("isshowtitle", true);
        isshowbar = intent.getBooleanExtra("isshowbar", false);
        isshowsave = intent.getBooleanExtra("isshowsave", false);

        if (isshowsave)
            findViewById(R.id.btn3).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.btn3).setVisibility(View.GONE);

        // btn1 appears only when the caller passes a non-empty label; btn2 follows the same rule
        // inside the bottom bar.
        if (isshowtitle) {
            String btn1 = intent.getStringExtra("btn1");
            if (TextUtils.isEmpty(btn1))
                findViewById(R.id.btn1).setVisibility(View.GONE);
            else
                ((TextView) findViewById(R.id.btn1)).setText(btn1);
        } else
            findViewById(R.id.ll_titleBar).setVisibility(View.GONE);

        if (isshowbar) {
            String btn2 = intent.getStringExtra("btn2");
            if (TextUtils.isEmpty(btn2))
                findViewById(R.id.btn2).setVisibility(View.GONE);
            else
                ((Button) findViewById(R.id.btn2)).setText(btn2);
        } else
            findViewById(R.id.l2).setVisibility(View.GONE);

        gallery = (PicGallery) findViewById(R.id.pic_gallery);

        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);

        // Touch gestures reach MySimpleGesture through PicGallery.setDetector, which is how double
        // tap zooms the current image.
        GestureDetector detector = new GestureDetector(this, new MySimpleGesture());
        gallery.setDetector(detector);
        mAdapter = new GalleryAdapter(this, imageHelpers);
        mAdapter.setGalleryGetImage(this);
        // Thumbnail lookup runs in order: cache, then the local small file decoded on the UI
        // thread and cached, then a download task. It returns null until a source is ready, and
        // the task's notifyDataSetChanged brings the adapter back here.
        mAdapter.setGalleryGetSmallImage(new GalleryAdapter.GalleryGetImage() {
            @Override
            public Bitmap getImage(ImageHelper imageHelper) {
                Bitmap b = null;
                if (smalls.containsKey(imageHelper.getPostion()))
                    b = smalls.get(imageHelper.getPostion());
                else if (imageHelper.getSmallpath() != null && new File(imageHelper.getSmallpath()).exists()) {
                    b = ImageUtils.getLocalImage(imageHelper.getSmallpath(),-1,-1);
                    smalls.put(imageHelper.getPostion(), b);
                } else if (imageHelper.getSmallurl() != null) {
                    // A new download starts only when none is recorded or the recorded one was
                    // cancelled, so a finished task also blocks a repeat.
                    if (!task_getSmallImages.containsKey(imageHelper.getPostion()) || task_getSmallImages.get(imageHelper.getPostion()).isCancelled()) {
                        Task_GetSmallImage t = new Task_GetSmallImage();
                        task_getSmallImages.put(imageHelper.getPostion(), t);
                        t.execute(imageHelper);
                    }

                }
                return b;
            }
        });
        gallery.setAdapter(mAdapter);
        gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                return false;
            }
        });
        // The gallery opens at the position the caller passed.
        gallery.setSelection(position);
        gallery.setOnItemSelectedListener(this);
    }

    public class Task_GetImage extends AsyncTask<ImageHelper, ImageHelper, ImageHelper> {

        @Override
        protected ImageHelper doInBackground(ImageHelper... params) {
            ImageHelper imageHelper = params[0];
            // The load runs when either the url or the path is non-empty; otherwise the helper
            // comes back with its big bitmap unchanged.
            if (TextUtils.isEmpty(imageHelper.getUrl())==false||TextUtils.isEmpty(imageHelper.getPath())==false){
                imageHelper.setBig(ImageUtils.getWebImage(imageHelper.getUrl(), imageHelper.getPath(),-1,-1));
            }
            return imageHelper;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ImageHelper b) {
            super.onPostExecute(b);
            // If nothing loaded, no entry is stored, so getImage keeps returning null and Btn3
            // keeps showing the loading toast; the adapter is refreshed either way.
            if (b.getBig() != null)
                bitmaps.put(b.getPostion(), b.getBig());
            mAdapter.notifyDataSetChanged();

        }
    }

    public class Task_GetSmallImage extends AsyncTask<ImageHelper, ImageHelper, ImageHelper> {

        @Override
        protected ImageHelper doInBackground(ImageHelper... params) {
            ImageHelper imageHelper = params[0];
            // No download happens if the helper already holds a thumbnail, but it is still
            // returned so onPostExecute caches it.
            if (imageHelper.getSmall() == null && imageHelper.getSmallurl() != null)
                imageHelper.setSmall(ImageUtils.getWebImage(imageHelper.getSmallurl(), imageHelper.getSmallpath(),-1,-1));
            return imageHelper;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ImageHelper b) {
            super.onPostExecute(b);
            if (b.getSmall() != null)
                smalls.put(b.getPostion(), b.getSmall());
            mAdapter.notifyDataSetChanged();

        }
    }

    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        // 按两下的第二下Touch down时触发
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // Double tap toggles zoom: above the minimum scale it zooms back to the minimum,
            // otherwise to the maximum.
            View subView = gallery.getSelectedView();
            if (subView instanceof MyImageView) {
                MyImageView imageView = (MyImageView) subView;
                if (imageView.getScale() > imageView.getMiniZoom()) {
                    imageView.zoomTo(imageView.getMiniZoom());
                } else {
                    imageView.zoomTo(imageView.getMaxZoom());
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    }

    @Override
    public Bitmap getImage(ImageHelper imageHelper) {
        // Gives null until Task_GetImage has stored a bitmap for this position.
        return bitmaps.containsKey(imageHelper.getPostion()) ? bitmaps.get(imageHelper.getPostion()) : null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        this.position = position;
        // Only the two images exactly five away are released, e.g. selecting 7 drops 2 and 12;
        // removing their tasks as well lets a later visit load them again.
        int less = position - 5;
        int more = position + 5;

        // drop cached images that are far from the current one
        if (bitmaps.containsKey(less)) {
            bitmaps.remove(less);
            task_getImages.remove(less);
        }

        if (bitmaps.containsKey(more)) {
            bitmaps.remove(more);
            task_getImages.remove(more);
        }
        ((TextView) findViewById(R.id.tv_title)).setText((position + 1) + "/" + imageHelpers.size());

        // Only one Task_GetImage is started per position: a finished task stays in the map
        // until its bitmap is dropped above, so a new one is started only when none exists or the old
        // one was cancelled.
        if (!bitmaps.containsKey(position) && (!task_getImages.containsKey(position) || task_getImages.get(position).isCancelled())) {
            // The remove matters only for a cancelled task, since put would replace the entry
            // anyway.
            if (task_getImages.containsKey(position))
                task_getImages.remove(position);
            Task_GetImage t = new Task_GetImage();
            task_getImages.put(position, t);
            t.execute(imageHelpers.get(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void Btn0_OnClick(View v) {
        // The back button hands RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void Btn1_OnClick(View v) {
        // The picker gets empty paths and type "resource"; its result returns with request code
        // CHANGE.
        SelectEditionActivity.show(this, CHANGE, "", "resource");
    }

    public void Btn2_OnClick(View v) {
        // All paths are joined by CRLF, e.g. "a" and "b" give "a\r\nb"; the empty check avoids a
        // leading separator.
        String paths = "";
        for (int a = 0; a < imageHelpers.size(); a++) {
            if (!paths.equals(""))
                paths += "\r\n";
            paths += imageHelpers.get(a).getPath();
        }
        // With the "edition" extra the paths first go through SelectEditionActivity, whose
        // RESULT_FIRST_USER answer onActivityResult forwards; otherwise they return directly.
        if (intent.getBooleanExtra("edition", false))
            SelectEditionActivity.show(this, SELECT_EDITION, paths, "pic");// 通过跳转选择编辑
        else {
            Intent ret = new Intent();
            ret.putExtra("paths", paths);
            ret.putExtra("type", "pic");
            setResult(RESULT_FIRST_USER, ret);
            finish();
        }


    }

    public void Btn3_OnClick(View v) {
        // Saving waits until the full bitmap for this position is cached, yet the media store
        // receives the file at the image's path with its fid as the title.
        if (!bitmaps.containsKey(position))
            Toast.makeText(ImagePreviewActivity.this, "图片还在加载中...", Toast.LENGTH_SHORT)
                    .show();
        else {
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(),
                        imageHelpers.get(position).getPath(),
                        imageHelpers.get(position).getFid(), null);
                Toast.makeText(ImagePreviewActivity.this, "保存至图库", Toast.LENGTH_SHORT)
                        .show();
                // The scan broadcast uses a file URI built from the same path.
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                        + imageHelpers.get(position).getPath())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(ImagePreviewActivity.this, "保存失败", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two checks are independent; a SELECT_EDITION result finishes with the picker's data
        // unchanged.
        if (requestCode == SELECT_EDITION && resultCode == RESULT_FIRST_USER) {
            setResult(RESULT_FIRST_USER, data);
            finish();
        }
        if (requestCode == CHANGE && data != null) {
            final String unit_new = data.getStringExtra("unit");
            final String unitname_new = data.getStringExtra("unitname");
            // The new unit and name go onto the launching intent so onPostExecute can read them
            // and the caller gets them through setResult.
            intent.putExtra("unit_new", unit_new);
            intent.putExtra("unitname_new", unitname_new);

            // Parameter order is uid, new unit, fid, matching SetMyFileUnit's three arguments.
            new ChangeUnitAsyncTask().execute(intent.getStringExtra("uid"), unit_new, intent.getStringExtra("fid"));

        }
    }

    public class ChangeUnitAsyncTask extends AsyncTask<String, String, net.fenrezo.shisheng.model.re.Result> {
        @Override
        protected net.fenrezo.shisheng.model.re.Result doInBackground(String... params) {
            return API.getInstance().SetMyFileUnit(params[0], params[1], params[2]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(net.fenrezo.shisheng.model.re.Result result) {
            super.onPostExecute(result);
            // Only state "1" counts as success; a null result shows the failure toast and keeps
            // the activity open.
            if (result != null && result.getState().equals("1")) {
                ((App) getApplicationContext()).Change(intent.getStringExtra("uid"), intent.getStringExtra("fid"), intent.getStringExtra("unit_new"), intent.getStringExtra("unitname_new"));
                Toast.makeText(ImagePreviewActivity.this, "修改目录成功", Toast.LENGTH_SHORT).show();
                // The launching intent is returned, now carrying unit_new and unitname_new beside
                // the caller's own extras.
                setResult(RESULT_FIRST_USER, intent);
                finish();
            } else
                Toast.makeText(ImagePreviewActivity.this, "修改目录失败", Toast.LENGTH_SHORT).show();
        }

    }
}
