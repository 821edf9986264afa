/*
 * Plays one local video chosen for upload and lets the user confirm it. Upload either hands the
 * path straight back to the caller or, for resources, goes through SelectEditionActivity and
 * forwards that screen's data. Both paths return 1, and back returns 0.
 */
package net.fenrezo.shisheng.Activity.Preview;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.VideoView;

import net.fenrezo.shisheng.Activity.Upload.SelectEditionActivity;
import net.fenrezo.shisheng.R;

public class VideoPreviewActivity extends Activity {
    private static final int SELECT_EDITION=1;

    String path = "";
    /**
     * Decides whether upload returns at once or first asks for an edition.
     */
    boolean isResource=false;
    Intent intent;

    public static void show(Activity activity,int requesCode,String paths,boolean isResource){
        Intent intent = new Intent();
        intent.putExtra("paths",paths);
        intent.putExtra("isResource",isResource);
        intent.setClass(activity, VideoPreviewActivity.class);
        activity.startActivityForResult(intent,requesCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ac_videopreview);

        // The launching intent is kept so UpLoad can return it as the result with a type extra
        // added.
        intent = this.getIntent();
        path = intent.getStringExtra("paths");
        isResource=intent.getBooleanExtra("isResource",false);

        ((VideoView) findViewById(R.id.video_control)).setVideoPath(path);

        ((VideoView) findViewById(R.id.video_control)).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                findViewById(R.id.video_start).setVisibility(View.VISIBLE);
            }
        });
    }

    public void Back_OnClick(View view){
        setResult(0);
        finish();
    }

    public void Start_OnClick(View view){
        findViewById(R.id.video_start).setVisibility(View.GONE);
        ((VideoView) findViewById(R.id.video_control)).start();
    }

    public void UpLoad(View view){
        ((VideoView) findViewById(R.id.video_control)).stopPlayback();
        findViewById(R.id.video_start).setVisibility(View.VISIBLE);

        // Non-resources return the original intent with type "video", so the caller gets its paths
        // extra back.
        if(!isResource) {
            intent.putExtra("type","video");
            setResult(1,intent);
            finish();
        }else
            SelectEditionActivity.show(this,SELECT_EDITION,path,"video");
    }

    @Override
    public void onPause() {
        ((VideoView) findViewById(R.id.video_control)).stopPlayback();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 1 from the edition screen is passed on, with its data; any other result
        // leaves this screen open.
        if(requestCode==SELECT_EDITION){
            if(resultCode==1){
                setResult(1,data);
                finish();
            }
        }
    }
}
