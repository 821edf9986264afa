/*
 * Tests recording audio and picking pictures for homework answers, and the caching of downloaded
 * answer files. A fake microphone feeds the recorder a known tone, so the uploaded mp3 can be
 * decoded and checked. The picture picker lists media store rows added through MediaRows, and
 * homework is posted and opened with helpers shared from HomeworkAnswerTest. Results from child
 * screens are passed back through handBack or receiveResult, since Robolectric does not deliver
 * them itself.
 */
package net.fenrezo.shisheng;

import static net.fenrezo.shisheng.HomeworkAnswerTest.answerRows;
import static net.fenrezo.shisheng.HomeworkAnswerTest.filesJson;
import static net.fenrezo.shisheng.HomeworkAnswerTest.handBack;
import static net.fenrezo.shisheng.HomeworkAnswerTest.openFromTab;
import static net.fenrezo.shisheng.HomeworkAnswerTest.postTask;
import static net.fenrezo.shisheng.HomeworkAnswerTest.store;
import static net.fenrezo.shisheng.HomeworkAnswerTest.uploadHomework;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioRecord;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.ArrayList;

import net.fenrezo.shisheng.Activity.Homework.HomeworkDetailV2Activity;
import net.fenrezo.shisheng.Activity.Preview.AudioPreviewActivity;
import net.fenrezo.shisheng.Activity.Preview.PhotoPlayActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectPicActivity;
import net.fenrezo.shisheng.Activity.Record.AudioRecordActivity;
import net.fenrezo.shisheng.Activity.Upload.UploadHelper;
import net.fenrezo.shisheng.ui.PicGallery;
import net.fenrezo.shisheng.utils.API;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Job: record and pick media. */
public class MediaCaptureTest extends AppTestBase {

    @After
    public void clearMicrophone() {
        // The microphone source is static shadow state, so it is cleared after each test to keep
        // the tone out of later ones.
        ShadowAudioRecord.clearSource();
    }

    /** The microphone: a 440 Hz tone at 8 kHz, in real time, while the recorder records; nothing after it stops. */
    static void microphone() {
        // Each AudioRecord gets its own source; its sample counter t keeps the sine continuous
        // across reads.
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            long t;
            @Override
            public int readInShortArray(short[] a, int off, int n, boolean blocking) {
                // Once the recorder stops recording the source returns zero samples, so stopping
                // ends the input.
                if (rec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) return 0;
                // Sample t is 8000·sin(2π·440·t/8000), well inside the 16-bit range; at t = 5 the
                // angle is about 1.73 rad and the sample about 7900.
                for (int i = 0; i < n; i++) a[off + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t++ / 8000.0));
                // At 8 samples per millisecond, n samples take n/8 ms, so sleeping that long
                // delivers them in real time; 800 samples take 100 ms. An interrupt ends the read
                // with zero samples.
                try { Thread.sleep(Math.max(1, n / 8)); } catch (InterruptedException e) { return 0; }
                return n;
            }
        });
    }

    @Test
    public void recordedAudioComesBackToTheCallerAsMp3() throws Exception {
        microphone();
        // The media player reports every file as 2000 ms long with no preparation delay, which is
        // why the preview shows two seconds although recording stopped after one.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        postTask("22", "朗读课文");
        HomeworkDetailV2Activity d = openFromTab("朗读课文");

        Intent rec = uploadHomework(d, 1);                                   // 录制声音
        AudioRecordActivity recorder = open(rec);
        click(byText(recorder, "完成"));
        // Finishing before anything is recorded is refused with a prompt.
        assertEquals("还没有录音", ShadowToast.getTextOfLatestToast());
        click(recorder.findViewById(R.id.btn_audio_record));
        // Recording runs until the shown duration reaches one second.
        await(() -> text(recorder, R.id.audio_duration).equals("00:00:01"));
        click(byText(recorder, "完成"));

        Intent prev = awaitStarted(recorder);
        AudioPreviewActivity preview = open(prev);
        assertEquals("00:00:02", text(preview, R.id.audio_duration));
        // Play and pause swap which of the two buttons is visible.
        click(preview.findViewById(R.id.btn_audio_play));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_audio_pause).getVisibility());
        click(preview.findViewById(R.id.btn_audio_pause));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_audio_play).getVisibility());
        click(byText(preview, "上传"));
        // handBack returns each screen's result to its caller in turn: the preview's to the
        // recorder, then the recorder's to the homework screen.
        handBack(recorder, prev, preview);
        handBack(d, rec, recorder);

        @SuppressWarnings("unchecked")
        ArrayList<UploadHelper> up = (ArrayList<UploadHelper>) awaitStarted(d).getSerializableExtra("UploadHelpers");
        assertEquals(1, up.size());
        assertTrue(up.get(0).path.endsWith(".mp3"));
        // Decoded, it is the tone: a 440 Hz sine at 8 kHz changes sign 0.11 times a sample, noise far more often.
        new de.sciss.jump3r.Main().run(new String[] {"--decode", "--quiet", up.get(0).path, up.get(0).path + ".wav"});
        ShortBuffer pcm = ByteBuffer.wrap(Files.readAllBytes(new File(up.get(0).path + ".wav").toPath())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        // The first 22 shorts, the 44-byte WAV header, are skipped; n counts the samples from
        // there, and the loop compares each sample from index 23 with the one before it.
        int crossings = 0, n = pcm.limit() - 22;
        for (int i = 23; i < pcm.limit(); i++) if ((pcm.get(i) < 0) != (pcm.get(i - 1) < 0)) crossings++;
        // More than 8000 samples are required, so the rate is measured over a long stretch.
        assertTrue(n > 8000);
        // A 440 Hz sine crosses zero twice a cycle, 880 times a second; over 8000 samples a second
        // that is 0.11 per sample, allowed to be off by up to 0.02.
        assertEquals(0.11, crossings / (double) n, 0.02);
    }

    @Test
    public void pickerKeepsToItsLimitAndFiltersByFolder() throws Exception {
        for (int i = 1; i <= 4; i++) MediaRows.addImage("DCIM/Camera/", "c" + i + ".jpg", Color.RED);
        String wx = MediaRows.addImage("Pictures/WeiXin/", "w.jpg", Color.GREEN);
        // max caps the selection at two pictures.
        Intent it = new Intent().putExtra("isResource", false).putExtra("max", 2);
        SelectPicActivity sp = Robolectric.buildActivity(SelectPicActivity.class, it).setup().get();
        LinearLayout lines = sp.findViewById(R.id.items);
        await(() -> lines.getChildCount() == 2);                              // five pictures, four to a row
        assertEquals(View.VISIBLE, lines.getChildAt(0).findViewById(R.id.pre_pan4).getVisibility());
        // The first row is full, so its fourth slot shows; the second row holds only the fifth
        // picture, leaving slot 2 invisible.
        assertEquals(View.VISIBLE, lines.getChildAt(1).findViewById(R.id.pre_pan1).getVisibility());
        assertEquals(View.INVISIBLE, lines.getChildAt(1).findViewById(R.id.pre_pan2).getVisibility());

        View row = lines.getChildAt(0);
        // The WeiXin picture was added last, so as the newest it fills check1, and check2 is a
        // camera picture.
        click(row.findViewById(R.id.check1));
        click(row.findViewById(R.id.check2));
        click(row.findViewById(R.id.check3));
        // The third tick would exceed max, so it is undone with a prompt and the count stays at 2.
        assertEquals("最多可选择2张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) row.findViewById(R.id.check3)).isChecked());
        assertEquals("2", text(sp, R.id.upload_num));

        click(byText(sp, "选择图片 ▼"));
        assertEquals(View.VISIBLE, sp.findViewById(R.id.menu_pan).getVisibility());
        // Choosing the WeiXin folder closes the menu and narrows the grid to its one picture.
        click(byText(sp, "WeiXin"));
        assertEquals(View.GONE, sp.findViewById(R.id.menu_pan).getVisibility());
        assertEquals(1, lines.getChildCount());
        assertEquals(View.INVISIBLE, lines.getChildAt(0).findViewById(R.id.pre_pan2).getVisibility());

        click(sp.findViewById(R.id.btn_upload));
        // Upload ends with result code 1 and the chosen paths joined by CRLF in the paths extra;
        // both ticks survive the folder filter, so two paths come back.
        assertEquals(1, shadowOf(sp).getResultCode());
        String[] paths = shadowOf(sp).getResultIntent().getStringExtra("paths").split("\r\n");
        assertEquals(2, paths.length);
        assertEquals(wx, paths[0]);                                          // newest first, in the order ticked
        assertTrue(paths[1], paths[1].contains("/DCIM/Camera/"));
    }

    @Test
    public void pickingNothingHandsNothingBack() throws Exception {
        MediaRows.addImage("DCIM/Camera/", "c.jpg", Color.RED);
        String tid = postTask("21", "拍一张植物照片");
        HomeworkDetailV2Activity d = openFromTab("拍一张植物照片");
        // Upload choice 3 leads to the picture picker.
        Intent pick = uploadHomework(d, 3);
        SelectPicActivity sp = open(pick);
        await(() -> ((LinearLayout) sp.findViewById(R.id.items)).getChildCount() == 1);
        // Upload stays disabled until a picture is ticked; unticking the only one disables it
        // again and hides the count.
        assertFalse(sp.findViewById(R.id.btn_upload).isEnabled());
        View check = sp.findViewById(R.id.check1);
        click(check);
        assertTrue(sp.findViewById(R.id.btn_upload).isEnabled());
        click(check);                                                        // changed my mind
        assertFalse(sp.findViewById(R.id.btn_upload).isEnabled());
        assertEquals(View.GONE, sp.findViewById(R.id.upload_num).getVisibility());
        click(byText(sp, "返回"));
        handBack(d, pick, sp);
        // Going back hands nothing on: the homework screen starts no upload and the task gets no
        // answers.
        assertNull(shadowOf(d).getNextStartedActivity());
        assertTrue(HomeworkAnswerTest.answers(tid).isEmpty());
    }

    @Test
    public void downloadedAnswerIsShownFromTheCacheNextTime() throws Exception {
        String tid = postTask("21", "手工作品");
        File photo = new File(MediaRows.addImage("Pictures/", "work.jpg", Color.RED));
        // Stores an answer file for this task directly through the API, keyed by the ids joined
        // with |, so the homework screen lists it as an existing answer.
        assertEquals("1", API.getInstance().setUserTaskFileKey("20001|" + tid + "|30001", filesJson(photo, store(photo), "21")).getState());
        HomeworkDetailV2Activity d = openFromTab("手工作品");
        await(() -> ((LinearLayout) d.findViewById(R.id.items)).getChildCount() == 1);
        View thumb = answerRows(d, 0).getChildAt(0).findViewById(R.id.preview_image);

        PhotoPlayActivity first = open(showFile(d, thumb));
        assertEquals("", first.getIntent().getStringExtra("path"));         // not cached: fetched from the server
        await(() -> ((PicGallery) first.findViewById(R.id.pic_gallery)).getAdapter() != null);
        String fid = first.getIntent().getStringExtra("fid");
        // The download is cached as 30001_ plus the fid plus .jpg in the cache folder and must
        // match the original bytes.
        File cached = new File(net.fenrezo.shisheng.utils.FileCache.initPath(), "30001_" + fid + ".jpg");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(cached.toPath()));
        click(byText(first, "返回"));

        byte[] mark = "kept in the cache".getBytes();
        Files.write(cached.toPath(), mark);                                 // a second download would replace it
        Intent again = showFile(d, thumb);
        // The second time the intent carries the cached path, so the player is sent to the cached
        // file.
        assertEquals(cached.getPath(), again.getStringExtra("path"));
        PhotoPlayActivity second = open(again);
        Thread.sleep(1000);                                                 // time enough for a download to land
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The marker surviving shows no second download replaced the cached file.
        assertArrayEquals(mark, Files.readAllBytes(cached.toPath()));
        assertFalse(second.isFinishing());
    }

    /** Show_File on an answer: confirms the non-wifi download question if asked; returns the player's intent. */
    static Intent showFile(HomeworkDetailV2Activity d, View target) {
        click(target);
        Intent next = awaitStarted(d);
        // A DialogActivity first means the download question was asked; result code 2 is fed back
        // as the answer, after which the player is started.
        if (next.getComponent().getClassName().endsWith("DialogActivity")) {
            shadowOf(d).receiveResult(next, 2, null);
            next = awaitStarted(d);
        }
        assertEquals(PhotoPlayActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
