/*
 * Robolectric tests for posting to the class circle: text-only posts, photo and video posts whose
 * files go through the block upload screen, and the failure and re-send paths. The helpers chain
 * the screens by hand, the way a user would move through them. composePhotos walks from tab 1's
 * photo button through the popup menu and the picker to the compose screen. send fills the text,
 * taps send, runs the upload screen until it finishes and returns its result to the compose
 * screen. serverFeed then reads the server's feed for an account, so each test can check what was
 * really stored.
 */
package net.fenrezo.shisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.fenrezo.shisheng.Activity.Dynamique.NewDynamiqueActivity;
import net.fenrezo.shisheng.Activity.Preview.ImagePreviewActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectPicActivity;
import net.fenrezo.shisheng.Activity.Upload.BlockUploadActivity;
import net.fenrezo.shisheng.Activity.common.PopmenuActivity;
import net.fenrezo.shisheng.model.GetQuansV2;
import net.fenrezo.shisheng.ui.DynamiqueView;
import net.fenrezo.shisheng.ui.KeyImageView;
import net.fenrezo.shisheng.ui.MyImageView;
import net.fenrezo.shisheng.utils.API;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job: post to the class circle, text only or with photos sent by block upload. */
public class PostToCircleTest extends AppTestBase {

    /** A photo as the gallery would hold it: a JPEG file in the app's cache dir. */
    static String photo(String name, int color) throws Exception {
        // A solid 64×48 bitmap in one colour, so a test can later tell the photos apart by
        // sampling a single pixel after the round trip through the server.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG at quality 90 is lossy, which is why the tests check colour channels against
            // thresholds (blue above 200, red below 60) rather than exact values.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /** From tab 1's photo button, through the picker, to the compose screen with these photos. */
    static NewDynamiqueActivity composePhotos(Activity main, String... paths) {
        // The photo button is a compound view; the click goes to its inner text_view.
        click(main.findViewById(R.id.action_new_photo).findViewById(R.id.text_view));
        Intent pop = shadowOf(main).getNextStartedActivity();
        assertEquals(PopmenuActivity.class.getName(), pop.getComponent().getClassName());
        // The popup answers through its result code, and main reacts by starting the picker that
        // the next line picks up.
        shadowOf(main).receiveResult(pop, 3, null);                         // 从相册选择
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
        // The picker hands back every chosen path in one string separated by \r\n, with type pic;
        // main then starts the compose screen with type photo.
        shadowOf(main).receiveResult(pick, 1, new Intent().putExtra("paths", String.join("\r\n", paths)).putExtra("type", "pic"));
        Intent compose = shadowOf(main).getNextStartedActivity();
        assertEquals("photo", compose.getStringExtra("type"));
        return open(compose);
    }

    /** Sends, runs the block upload screen it opens, and hands its result back; returns the upload screen. */
    static BlockUploadActivity send(NewDynamiqueActivity compose, String text) {
        ((TextView) compose.findViewById(R.id.dynamique_text)).setText(text);
        // With photos attached, send does not post directly but starts the block upload screen.
        click(compose.findViewById(R.id.send_btn));
        Intent up = shadowOf(compose).getNextStartedActivity();
        assertEquals(BlockUploadActivity.class.getName(), up.getComponent().getClassName());
        BlockUploadActivity upload = open(up);
        // The upload screen finishes itself when done, so its result code and intent are final
        // only after this wait.
        await(upload::isFinishing);
        ShadowActivity s = shadowOf(upload);
        // Robolectric records started activities but delivers no results, so the upload's result
        // is passed back to the compose screen by hand, and the compose screen then posts.
        shadowOf(compose).receiveResult(up, s.getResultCode(), s.getResultIntent());
        return upload;
    }

    static List<GetQuansV2> serverFeed(String uid, String usertype) {
        // Reads the feed as the server stores it, without the UI; only uid and usertype vary
        // between calls, and the other arguments are fixed.
        return API.getInstance().getGetQuansV2(uid, "", "0", "1", usertype).getQuans();
    }

    @Test
    @Config(qualifiers = "w300dp")                                  // (300dp - 30dp) / 81dp: three tiles to a row
    public void teacherPostsTextAndTwoPhotosThatParentsSee() throws Exception {
        Activity main = login("teacher1", "123456");
        NewDynamiqueActivity compose = composePhotos(main, photo("a.jpg", Color.RED), photo("b.jpg", Color.BLUE));
        assertEquals("发图片", text(compose, R.id.tv_title));
        View pool = compose.findViewById(R.id.image_pool);
        // The tiles are added after layout passes, so the test waits rather than checking at once.
        await(() -> find(pool, KeyImageView.class).size() == 3);                        // two photos and the add tile
        // A nonzero width on each tile's parent shows the row was measured at the configured
        // 300dp.
        assertTrue("the photos show side by side", find(pool, KeyImageView.class).stream().allMatch(k -> ((View) k.getParent()).getWidth() > 0));
        ViewGroup row = (ViewGroup) ((ViewGroup) pool).getChildAt(0);
        // Every tile is compared with the first, so a row that squeezes its last tile fails.
        for (int i = 1; i < row.getChildCount(); i++) assertEquals("every tile of the row is whole", row.getChildAt(0).getWidth(), row.getChildAt(i).getWidth());
        send(compose, "春游照片");
        awaitToast("发表成功");
        // The compose screen reports a successful post with RESULT_FIRST_USER and finishes.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(compose).getResultCode());
        assertTrue(compose.isFinishing());

        // The new post heads the first account's feed with type 12 and both files.
        GetQuansV2 q = serverFeed("30001", "1").get(0);
        assertEquals("12", q.getType());
        assertEquals(2, q.getFiles().size());
        // The second account's feed holds exactly this one post as well.
        assertEquals(1, serverFeed("30002", "1").size());

        Activity parent = login("parent1", "123456");
        ViewGroup items = parent.findViewById(R.id.index_pull).findViewById(R.id.items);
        await(() -> items.getChildCount() == 1);
        DynamiqueView it = (DynamiqueView) items.getChildAt(0);
        assertEquals("春游照片", ((TextView) it.findViewById(R.id.content)).getText().toString());
        // Both photos sit in the first multi_y_1 row; checking the second slot for blue shows the
        // photos kept the order they were picked in.
        ImageView first = it.findViewById(R.id.multi_y_1).findViewById(R.id.multi_x_1).findViewById(R.id.imageView);
        ImageView second = it.findViewById(R.id.multi_y_1).findViewById(R.id.multi_x_2).findViewById(R.id.imageView);
        await(() -> first.getDrawable() instanceof BitmapDrawable && second.getDrawable() instanceof BitmapDrawable);
        int px = ((BitmapDrawable) second.getDrawable()).getBitmap().getPixel(10, 10);
        assertTrue(Color.blue(px) > 200 && Color.red(px) < 60);

        // Tapping the second photo opens the preview on that photo, so the title reads 2/2.
        click(second);
        Intent preview = shadowOf(parent).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        ImagePreviewActivity shown = open(preview);
        assertEquals("2/2", text(shown, R.id.tv_title));
        AdapterView<?> gallery = shown.findViewById(R.id.pic_gallery);
        // The gallery fills its selected view asynchronously.
        await(() -> gallery.getSelectedView() instanceof MyImageView);
        Bitmap big = ((BitmapDrawable) ((MyImageView) gallery.getSelectedView()).getDrawable()).getBitmap();
        // The width matches the 64 pixels photo() drew, so the preview holds the image at its
        // original size.
        assertEquals(64, big.getWidth());
        assertTrue(Color.blue(big.getPixel(10, 10)) > 200);
    }

    @Test
    public void videoFromThePhoneIsPostedAsAVideo() throws Exception {
        Activity main = login("teacher1", "123456");
        click(main.findViewById(R.id.action_new_vidéo).findViewById(R.id.text_view));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 3, null);        // 从手机选择
        // Only the file's .mp4 name matters below; its content is 3000 plain bytes.
        String video = HomeworkAnswerTest.bytesFile("trip.mp4", 3000).getPath();
        // The video picker returns a single path and no type extra.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 1, new Intent().putExtra("paths", video));
        send(open(shadowOf(main).getNextStartedActivity()), "春游视频");
        awaitToast("发表成功");
        GetQuansV2 q = serverFeed("30001", "1").get(0);
        // The server files the post as type 13, and the file keeps its mp4 extension with filetype
        // 23.
        assertEquals("13", q.getType());
        assertEquals("mp4", q.getFiles().get(0).getExtension());
        assertEquals("23", q.getFiles().get(0).getFiletype());
    }

    @Test
    public void emptyPostIsNotSentAndTextAloneGoesToAllTheTeachersClasses() {
        Activity main = login("teacher1", "123456");
        click(main.findViewById(R.id.action_new_parler).findViewById(R.id.text_view));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("说说", next.getStringExtra("type"));
        NewDynamiqueActivity compose = open(next);
        assertEquals("发文字", text(compose, R.id.tv_title));

        // Sending with no text and no photo only shows a toast: nothing starts and the server
        // stays empty.
        click(compose.findViewById(R.id.send_btn));
        assertEquals("请输入内容或选择图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(compose).getNextStartedActivity());
        assertTrue(serverFeed("20001", "2").isEmpty());

        ((TextView) compose.findViewById(R.id.dynamique_text)).setText("只有文字");
        // Text alone needs no upload screen; the compose screen posts directly and then finishes.
        click(compose.findViewById(R.id.send_btn));
        await(compose::isFinishing);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(compose).getResultCode());
        // The same post reaches both accounts' feeds, with type 11 and no files.
        GetQuansV2 q = serverFeed("30002", "1").get(0);
        assertEquals("只有文字", q.getContent());
        assertEquals("11", q.getType());
        assertTrue(q.getFiles().isEmpty());
        assertEquals(1, serverFeed("30001", "1").size());

        // Back on tab 1 the new post tops the feed.
        shadowOf(main).receiveResult(next, Activity.RESULT_FIRST_USER, null);
        // Once main has the result, it reloads tab 1's feed.
        ViewGroup items = main.findViewById(R.id.index_pull).findViewById(R.id.items);
        await(() -> items.getChildCount() == 1);
        assertEquals("只有文字", ((TextView) items.getChildAt(0).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void aPhotoAlreadyOnTheServerIsNotSentAgain() throws Exception {
        String a = photo("a.jpg", Color.GREEN);
        Activity main = login("teacher1", "123456");
        // The first send uploads the blocks, so the percent label reaches 100.0%.
        BlockUploadActivity first = send(composePhotos(main, a), "第一次");
        assertEquals("100.0%", text(first, R.id.percent));
        awaitToast("发表成功");
        // Clearing the toasts makes the next awaitToast wait for the second post rather than match
        // the first.
        ShadowToast.reset();

        BlockUploadActivity again = send(composePhotos(main, a), "第二次");
        // The percent label never leaves its waiting text, so no block of the known file was sent
        // again.
        assertEquals("请稍后...", text(again, R.id.percent));
        awaitToast("发表成功");
        List<GetQuansV2> feed = serverFeed("20001", "2");
        assertEquals("第二次", feed.get(0).getContent());
        // Both posts point at the same big-image URL, so the server reused the stored file.
        assertEquals(feed.get(1).getFiles().get(0).getBigurl(), feed.get(0).getFiles().get(0).getBigurl());
    }

    @Test
    public void aFailedUploadStopsThePost() throws Exception {
        String a = photo("a.jpg", Color.GREEN);
        Activity main = login("teacher1", "123456");
        NewDynamiqueActivity compose = composePhotos(main, a, photo("b.jpg", Color.BLACK));
        // The file is removed after the compose screen took its path, so one of the two uploads
        // fails.
        assertTrue(new File(a).delete());      // gone from the phone before it was sent
        send(compose, "发不出去");
        // The toast counts the failed files, and the post is not sent.
        awaitToast("1个文件上传失败");
        assertTrue(!compose.isFinishing());
        assertTrue(serverFeed("20001", "2").isEmpty());

        // With both photos taken out again, the text goes alone.
        for (KeyImageView tile : find(compose.getWindow().getDecorView(), KeyImageView.class))
            click(((ViewGroup) tile.getParent()).getChildAt(1));
        // With no photos left, the text still in the box is posted directly.
        click(compose.findViewById(R.id.send_btn));
        await(compose::isFinishing);
        assertEquals("发不出去", serverFeed("20001", "2").get(0).getContent());
    }

    @Test
    public void backLeavesAfterAFailedSend() throws Exception {
        Activity main = login("teacher1", "123456");
        click(main.findViewById(R.id.action_new_parler).findViewById(R.id.text_view));
        NewDynamiqueActivity compose = open(shadowOf(main).getNextStartedActivity());
        // The server is reset with setfeedfilekey listed under down, after which the send below
        // ends in the failure toast.
        resetWith("{\"down\":[\"setfeedfilekey\"]}");
        ((TextView) compose.findViewById(R.id.dynamique_text)).setText("只有文字");
        click(compose.findViewById(R.id.send_btn));
        awaitToast("发送失败");
        // The back key still finishes the compose screen after that failure.
        compose.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(compose.isFinishing());
    }
}
