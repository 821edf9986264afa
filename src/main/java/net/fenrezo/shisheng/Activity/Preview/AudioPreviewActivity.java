/*
 * Previews a local audio file before upload, showing a countdown of the time left while it plays.
 * show passes the file path and an isResource flag as extras. onCreate prepares a MediaPlayer and
 * starts a 9 ms Timer whose ticks post UPDATE to the handler, which refreshes the countdown on the
 * main thread. UpLoad either returns result 1 with the launching Intent tagged with type audio, or
 * for resources opens SelectEditionActivity and forwards its result 1 and data to the caller.
 */
package net.fenrezo.shisheng.Activity.Preview;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import net.fenrezo.shisheng.Activity.Upload.SelectEditionActivity;
import net.fenrezo.shisheng.R;

public class AudioPreviewActivity extends Activity {

    /**
     * Request code for SelectEditionActivity; UPDATE is the handler's message code for countdown
     * ticks.
     */
    private static final int SELECT_EDITION = 1;

    private static final int UPDATE = 2;
    String path = "";
    /**
     * The launching Intent is kept so that UpLoad can return it, with type added, as result data.
     */
    Intent intent;
    MediaPlayer player;
    Timer timer = null;
    TimerTask task = null;
    boolean isResource = false;
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == UPDATE){
                if(player != null && player.isPlaying()){
                    // Remaining time in ms, formatted by getTime; for example, 5000 left shows
                    // 00:00:05.
                    int n = player.getDuration() - player.getCurrentPosition();
                    ((TextView)findViewById(R.id.audio_duration)).setText(getTime(n));
                }
            }
        }
    };

    /**
     * The file path travels under the extra key paths, and isResource decides what UpLoad does.
     */
    public static void show(Activity activity, int requestCode, String paths, boolean isResource){
        Intent intent = new Intent();
        intent.putExtra("paths", paths);
        intent.putExtra("isResource", isResource);
        intent.setClass(activity, AudioPreviewActivity.class);

        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Same hh:mm:ss formatting as in AudioPlayActivity: 61000 ms gives 61 s, so mm is 1, ss is 1
     * and hh is 00, giving 00:01:01.
     */
    public String getTime(int n){
        String hh = (n/1000/60/60) + "";
        if(hh.length() == 1)
            hh = "0" + hh;
        int ss = n/1000%60;
        int mm = n/1000/60%60;
        return String.format("%s:%02d:%02d", hh, mm, ss);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ac_audiopreview);

        intent = getIntent();
        path = intent.getStringExtra("paths");
        isResource = intent.getBooleanExtra("isResource", false);
        // The path is prepared without an existence check. An IOException releases the player and
        // leaves it null, and every later use of player checks for null.
        player = new MediaPlayer();
        try{
            player.setDataSource(path);
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    findViewById(R.id.btn_audio_pause).setVisibility(View.GONE);
                    findViewById(R.id.btn_audio_play).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.audio_duration)).setText(String.format("00:00:00"));
                }
            });
            ((TextView)findViewById(R.id.audio_duration)).setText(getTime(player.getDuration()));
        }catch (IOException e){
            e.printStackTrace();
            player.release();
            player = null;
        }

        // The timer starts even when no player could be prepared, because the handler ignores
        // ticks while player is null.
        task =  new TimerTask() {
            public void run() {
                update();
            }
        };
        timer = new Timer();
        timer.schedule(task, 9, 9);
    }

    @Override
    public void onPause(){
        // Pause_OnClick ignores its view argument, so passing null is accepted here.
        if(player != null && player.isPlaying())
            Pause_OnClick(null);
        super.onPause();
    }

    public void update(){
        Message msg = handler.obtainMessage();
        msg.what = UPDATE;
        handler.sendMessage(msg);
    }

    public void Back_OnClick(View view){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(task != null){
            task.cancel();
            task = null;
        }
        if(player != null){
            player.release();
            player = null;
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * The play button is swapped for pause even when player is null.
     */
    public void Play_OnClick(View view){
        view.setVisibility(View.INVISIBLE);
        if(player != null)
            player.start();
        findViewById(R.id.btn_audio_pause).setVisibility(View.VISIBLE);
    }

    public void Pause_OnClick(View view){
        findViewById(R.id.btn_audio_pause).setVisibility(View.GONE);
        if(player != null)
            player.pause();
        findViewById(R.id.btn_audio_play).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(task != null){
            task.cancel();
            task = null;
        }
        if(player != null){
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Playback is paused and the buttons reset before leaving or opening the edition picker.
     */
    public void UpLoad(View view){
        findViewById(R.id.btn_audio_pause).setVisibility(View.GONE);
        if(player != null && player.isPlaying())
            player.pause();
        findViewById(R.id.btn_audio_play).setVisibility(View.VISIBLE);

        // Non-resource files go back to the caller at once with result 1.
        if(!isResource){
            intent.putExtra("type", "audio");
            setResult(1, intent);
            finish();
        }else{
            SelectEditionActivity.show(AudioPreviewActivity.this, SELECT_EDITION, path, "audio");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == SELECT_EDITION){
            // Only result 1 is forwarded; other results leave the preview open.
            if(resultCode == 1) {
                setResult(1, data);
                finish();
            }
        }
    }
}
