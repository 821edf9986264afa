package net.fenrezo.shisheng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import net.fenrezo.shisheng.Activity.Preview.VideoPreviewActivity;
import net.fenrezo.shisheng.Activity.Record.VideoRecordActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

public class ScratchVideoTest extends AppTestBase {
    @Test
    public void run() {
        VideoRecordActivity vr = Robolectric.buildActivity(VideoRecordActivity.class, new Intent().putExtra("isResource", false)).setup().get();
        SurfaceView sv = vr.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(sv).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : h.getCallbacks()) { cb.surfaceCreated(h); cb.surfaceChanged(h, 0, 640, 480); }
        click(vr.findViewById(R.id.video_record_start));
        click(vr.findViewById(R.id.video_record_stop));
        Intent p = shadowOf(vr).getNextStartedActivity();
        System.out.println("NEXT " + p);
        VideoPreviewActivity vp = Robolectric.buildActivity(VideoPreviewActivity.class, p).setup().get();
        click(vp.findViewById(R.id.btn_upload) != null ? vp.findViewById(R.id.btn_upload) : MediaCaptureTest.byText(vp, "上传"));
        System.out.println("RES " + shadowOf(vp).getResultCode() + " " + shadowOf(vp).getResultIntent().getExtras());
    }
}
