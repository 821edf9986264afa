/*
 * Robolectric tests for the teacher's resource folder: uploading photos and audio through the
 * picker and the edition and unit screens, then listing, renaming, moving, fetching a missing copy
 * and deleting, plus the file index kept on disk. Screens are chained by hand. follow clicks a
 * view and opens what it starts, handBack returns a finished child's result to its parent, and
 * uploadMenu, pickAndUpload and resourceMenu build the longer routes from these two. Server state
 * is checked over HTTP with get and status. Saved state is checked through freshApp, a new App
 * over the same files.
 */
package net.fenrezo.shisheng;

import static net.fenrezo.shisheng.HomeworkAnswerTest.handBack;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fenrezo.shisheng.Activity.Preview.AudioPreviewActivity;
import net.fenrezo.shisheng.Activity.Preview.PhotoPlayActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectAudioActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectPicActivity;
import net.fenrezo.shisheng.Activity.Resource.ResourceV2Activity;
import net.fenrezo.shisheng.Activity.Upload.SelectEditionActivity;
import net.fenrezo.shisheng.Activity.Upload.SelectUnitActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.Activity.common.DialogEditActivity;
import net.fenrezo.shisheng.Activity.common.PopmenuActivity;
import net.fenrezo.shisheng.model.FileCache;
import net.fenrezo.shisheng.ui.ResourceDateView;
import net.fenrezo.shisheng.ui.ResourceView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The teacher's resource folder. */
public class ResourceFolderTest extends AppTestBase {

    /** Me → my_micro_teach. */
    static ResourceV2Activity folder(String account) {
        TabbedActivity main = (TabbedActivity) login(account, "123456");
        click(main.findViewById(R.id.bar_tab4));
        // The Me tab fills its content after the click, so the entry is awaited before it is
        // tapped.
        await(() -> main.findViewById(R.id.my_micro_teach) != null);
        click(main.findViewById(R.id.my_micro_teach));
        ResourceV2Activity res = open(awaitStarted(main));
        // The folder must be open and must have started nothing further, such as a dialog, before
        // tests drive it.
        await(() -> !res.isFinishing() && shadowOf(res).getNextStartedActivity() == null);
        return res;
    }

    /** Clicks a view of from, opens what it starts, and returns [intent, screen]. */
    static Object[] follow(Activity from, View v) {
        click(v);
        Intent i = awaitStarted(from);
        // The intent is returned along with the opened screen because handBack needs it to deliver
        // the screen's result to the right request.
        return new Object[]{i, open(i)};
    }

    /** Upload button → non-wifi question (上传) → the popup's item n (1 = capture, 3 = pick); returns the picker's intent. */
    static Intent uploadMenu(Activity res, int button, int item) {
        // The upload button first opens a dialog; its btn_2 answers 上传 so the menu can follow.
        Object[] ask = follow(res, res.findViewById(button));
        DialogActivity dlg = (DialogActivity) ask[1];
        click(dlg.findViewById(R.id.btn_2));
        handBack(res, (Intent) ask[0], dlg);
        Intent m = awaitStarted(res);
        PopmenuActivity pop = open(m);
        // Only 1 maps to pop_btn_1; any other value picks pop_btn_3, so this helper cannot choose
        // the middle item.
        click(pop.findViewById(item == 1 ? R.id.pop_btn_1 : R.id.pop_btn_3));
        handBack(res, m, pop);
        // The intent returned is whatever the menu's choice started, such as the picker.
        return awaitStarted(res);
    }

    static View row(Activity a, int listId, String text) {
        // Waits for the text to show in the list, then returns its parent, the whole row, so it
        // can be clicked or focused.
        await(() -> byText(a.findViewById(listId), text) != null);
        return (View) byText(a.findViewById(listId), text).getParent();
    }

    static List<ResourceView> rows(ResourceV2Activity res) {
        // Collects ResourceView rows from every day group under resource_date_items, in view
        // order.
        return find(res.findViewById(R.id.resource_date_items), ResourceView.class);
    }

    /** The name and unit lines of each listed resource. */
    static List<String> listed(ResourceV2Activity res) {
        List<String> out = new ArrayList<>();
        for (ResourceView r : rows(res)) {
            List<TextView> t = find(r, TextView.class);
            // Takes the first two TextViews of a row in view-tree order, the name line and then
            // the unit line, joined by " / ".
            out.add(t.get(0).getText() + " / " + t.get(1).getText());
        }
        return out;
    }

    static int status(String url) throws Exception {
        // Reads only the response code; no body is read.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toByteArray();
        }
    }

    /** A new App over the same files, as after a restart. */
    static App freshApp() {
        try {
            App fresh = new App();
            // attachBaseContext is protected in ContextWrapper, so reflection reaches it; the new
            // App shares the running app's base context and therefore its files, and onCreate is
            // not called.
            java.lang.reflect.Method m = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext", android.content.Context.class);
            m.setAccessible(true);
            m.invoke(fresh, RuntimeEnvironment.getApplication().getBaseContext());
            return fresh;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static String showFile(FileCache fc) {
        // Builds the server's show-file address for a resource from its user and file ids, with
        // the sign fixed at 1.
        return "http://files.example/v2/ShowFile?UserID=" + fc.getUid() + "&TFID=" + fc.getFid() + "&sign=1";
    }

    /** Uploads a photo from the album to 人教版 三年级数学上册 / 1.1 秒的认识 through the pickers. */
    static ResourceV2Activity uploadPhoto() throws Exception {
        ResourceV2Activity res = folder("teacher1");
        // The empty-folder notice is visible first, so uploads start from an empty folder.
        assertEquals(View.VISIBLE, res.findViewById(R.id.no_resource).getVisibility());
        pickAndUpload(res, 1);
        return res;
    }

    static void pickAndUpload(ResourceV2Activity res, int count) throws Exception {
        // count changes both the file name and the colour, so each call adds a distinct image.
        MediaRows.addImage("DCIM/Camera/", "lesson" + count + ".jpg", Color.RED + count);
        Intent pickI = uploadMenu(res, R.id.btn_photo, 3);
        SelectPicActivity pick = open(pickI);
        LinearLayout lines = pick.findViewById(R.id.items);
        await(() -> lines.getChildCount() == 1);
        // Ticks the first image in the picker's single row.
        click(lines.getChildAt(0).findViewById(R.id.check1));
        Object[] ed = follow(pick, pick.findViewById(R.id.btn_upload));
        SelectEditionActivity edition = (SelectEditionActivity) ed[1];
        Object[] un = follow(edition, row(edition, R.id.items, "人教版 三年级数学上册"));
        SelectUnitActivity unit = (SelectUnitActivity) un[1];
        View heading = row(unit, R.id.items, "第一单元 时、分、秒");
        assertTrue(!heading.isFocusable());                          // heading rows can't be chosen
        // Upload with no lesson chosen shows 请选择课程 and leaves the unit screen open.
        click(unit.findViewById(R.id.btn_upload));
        assertEquals("请选择课程", ShadowToast.getTextOfLatestToast());
        // A lesson is chosen by focusing its row, not by clicking it.
        row(unit, R.id.items, "1.1 秒的认识").requestFocus();
        click(unit.findViewById(R.id.btn_upload));
        // Results go back from the innermost screen outward: unit to edition, edition to picker,
        // then picker to folder.
        handBack(edition, (Intent) un[0], unit);
        handBack(pick, (Intent) ed[0], edition);
        handBack(res, pickI, pick);
        // Waits for count rows in total, so a second call expects two.
        await(() -> rows(res).size() == count);
    }

    @Test
    public void uploadedPhotoIsListedAndRenamed() throws Exception {
        ResourceV2Activity res = uploadPhoto();
        FileCache fc = rows(res).get(0).getResourceInfo();
        String sentName = new File(fc.getPath()).getName();          // the compressed copy that was sent
        // The listed name is the sent file's name without .jpg, shown next to the chosen lesson.
        assertEquals(List.of(sentName.replace(".jpg", "") + " / 1.1 秒的认识"), listed(res));
        assertEquals(View.GONE, res.findViewById(R.id.no_resource).getVisibility());
        byte[] sent = Files.readAllBytes(new File(fc.getPath()).toPath());
        assertArrayEquals(sent, get(fc.getUrl()));                   // the server holds what was sent
        // The server also serves the file under its show-file address.
        assertEquals(200, status(showFile(fc)));

        Object[] play = follow(res, rows(res).get(0));
        PhotoPlayActivity photo = (PhotoPlayActivity) play[1];
        // The change button is shown in the player for this resource, which leads to the rename,
        // move and delete menu.
        assertEquals(View.VISIBLE, photo.findViewById(R.id.btn_change).getVisibility());
        Object[] menu = follow(photo, photo.findViewById(R.id.btn_change));
        click(((Activity) menu[1]).findViewById(R.id.pop_btn_1));  // 重命名
        handBack(photo, (Intent) menu[0], (Activity) menu[1]);
        Intent editI = awaitStarted(photo);
        DialogEditActivity edit = open(editI);
        ((TextView) edit.findViewById(R.id.text)).setText("秒的认识课件");
        // btn_2 confirms the new name.
        click(edit.findViewById(R.id.btn_2));
        handBack(photo, editI, edit);
        // The player finishes itself once the rename is done, and the folder then refreshes on the
        // handed-back result.
        await(photo::isFinishing);
        handBack(res, (Intent) play[0], photo);
        await(() -> listed(res).equals(List.of("秒的认识课件 / 1.1 秒的认识")));

        // The index is on disk: a fresh App reads the new name back.
        assertEquals("秒的认识课件", freshApp().getRe_fileCache().getFilecaches().get(0).getName());
    }

    /** The resource menu of a player: item 1 rename, 2 move, 3 delete; returns what the chosen item starts. */
    static Object[] resourceMenu(Activity player, int item) {
        Object[] menu = follow(player, player.findViewById(R.id.btn_change));
        // 1 picks pop_btn_1, 2 picks pop_btn_2, and any other value picks pop_btn_3.
        click(((Activity) menu[1]).findViewById(item == 1 ? R.id.pop_btn_1 : item == 2 ? R.id.pop_btn_2 : R.id.pop_btn_3));
        handBack(player, (Intent) menu[0], (Activity) menu[1]);
        Intent i = awaitStarted(player);
        return new Object[]{i, open(i)};
    }

    @Test
    public void audioOfSeveralBlocksGoesToTheZeroEditionAtOnce() throws Exception {
        // Every data source reports a duration of 2000 ms, so the audio preview can load the file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // 2 × 1048576 + 4321 = 2101473 bytes splits into blocks of 1048576, 1048576 and 4321
        // bytes, so the last block is partial.
        byte[] data = new byte[1024 * 1024 * 2 + 4321];               // three 1 MiB blocks
        // The fixed seed gives repeatable bytes that vary across the file, so a lost, repeated or
        // swapped block changes the downloaded content.
        new Random(7).nextBytes(data);
        String song = new File(MediaRows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/", "song.mp3", "audio/mpeg", data)).getName();
        ResourceV2Activity res = folder("teacher1");

        Intent listI = uploadMenu(res, R.id.btn_audio, 3);
        SelectAudioActivity list = open(listI);
        Object[] pre = follow(list, row(list, R.id.items, song));
        AudioPreviewActivity preview = (AudioPreviewActivity) pre[1];
        // The preview's 上传 button leads straight to the edition choice.
        Object[] ed = follow(preview, byText(preview, "上传"));
        SelectEditionActivity edition = (SelectEditionActivity) ed[1];
        click(row(edition, R.id.items, "我的资源（不分单元）"));
        assertTrue(edition.isFinishing());                           // no unit picker for the zero edition
        assertNull(shadowOf(edition).getNextStartedActivity());
        // Results go back innermost first: edition, then preview, then the audio list.
        handBack(preview, (Intent) ed[0], edition);
        handBack(list, (Intent) pre[0], preview);
        handBack(res, listI, list);

        await(() -> rows(res).size() == 1);
        assertEquals(List.of(song.replace(".mp3", "") + " / 我的资源（不分单元）"), listed(res));
        FileCache fc = rows(res).get(0).getResourceInfo();
        // The entry is marked for audio preview and saved as an .mp3.
        assertEquals("audio", fc.getPreview());
        assertEquals("000000000000000000000", fc.getAid());
        assertTrue(fc.getUrl().endsWith(".mp3"));
        assertArrayEquals(data, get(fc.getUrl()));                   // every block arrived, in order
        Object[] play = follow(res, rows(res).get(0));
        // The player is checked by class name, because tapping an audio row must open the audio
        // player.
        assertEquals("net.fenrezo.shisheng.Activity.Preview.AudioPlayActivity", play[1].getClass().getName());
    }

    @Test
    public void photoWhoseCopyIsGoneIsFetchedThenMoved() throws Exception {
        ResourceV2Activity res = uploadPhoto();
        FileCache fc = rows(res).get(0).getResourceInfo();
        File local = new File(fc.getPath());
        byte[] sent = Files.readAllBytes(local.toPath());
        // The local copy is removed, so opening the row must fetch it again.
        assertTrue(local.delete());

        // Not on wifi and no local copy: the app asks before it downloads.
        Object[] ask = follow(res, rows(res).get(0));
        // btn_2 agrees to the download prompt.
        click(((Activity) ask[1]).findViewById(R.id.btn_2));
        handBack(res, (Intent) ask[0], (Activity) ask[1]);
        Intent playI = awaitStarted(res);
        PhotoPlayActivity photo = open(playI);
        // The download writes back to the same path, with the same bytes that were sent.
        await(() -> local.exists());
        assertArrayEquals(sent, Files.readAllBytes(local.toPath()));
        // The index on disk still holds that path for a fresh App.
        assertEquals(local.getPath(), freshApp().getRe_fileCache().getFilecaches().get(0).getPath());

        // A rename that comes back without text, or with the name unchanged, sends nothing.
        ShadowToast.reset();
        Object[] rename = resourceMenu(photo, 1);
        // The rename dialog shows the current name as its hint.
        assertEquals(fc.getName(), ((TextView) ((Activity) rename[1]).findViewById(R.id.text)).getHint().toString());
        // Two results are delivered: one with no text, then one whose text equals the current
        // name.
        shadowOf(photo).receiveResult((Intent) rename[0], 2, new Intent());
        shadowOf(photo).receiveResult((Intent) rename[0], 2, new Intent().putExtra("text", fc.getName()).putExtra("hint", fc.getName()));
        // The pause and the await that is true at once give any work these results might start a
        // chance to show a toast or finish the player before the checks.
        Thread.sleep(300);
        await(() -> true);
        assertTrue(!photo.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Move it to another unit.
        Object[] ed = resourceMenu(photo, 2);
        SelectEditionActivity edition = (SelectEditionActivity) ed[1];
        Object[] un = follow(edition, row(edition, R.id.items, "人教版 三年级数学上册"));
        SelectUnitActivity unit = (SelectUnitActivity) un[1];
        // In a move, the unit screen's button reads 修改 instead of an upload label.
        assertEquals("修改", text(unit, R.id.btn_upload));
        row(unit, R.id.items, "2.2 两位数减两位数").requestFocus();
        click(unit.findViewById(R.id.btn_upload));
        handBack(edition, (Intent) un[0], unit);
        handBack(photo, (Intent) ed[0], edition);
        // The player reports the move with a toast and stays open, so its result is handed back
        // only afterwards.
        awaitToast("修改目录成功");
        handBack(res, playI, photo);
        await(() -> listed(res).equals(List.of(fc.getName() + " / 2.2 两位数减两位数")));
        FileCache saved = freshApp().getRe_fileCache().getFilecaches().get(0);
        // The new unit's id and name are saved in the on-disk index.
        assertEquals("010300000200000000002", saved.getAid());
        assertEquals("2.2 两位数减两位数", saved.getAname());
    }

    /** Taps the row, picks 删除 in the player's menu and confirms; returns [intent, player]. */
    static Object[] deleteFromPlayer(ResourceV2Activity res, ResourceView row) {
        // Opens the player for the row, picks delete from its menu, then confirms with btn_2 in
        // the dialog that follows.
        Object[] play = follow(res, row);
        Activity player = (Activity) play[1];
        Object[] sure = resourceMenu(player, 3);
        click(((Activity) sure[1]).findViewById(R.id.btn_2));
        handBack(player, (Intent) sure[0], (Activity) sure[1]);
        // The player's intent and screen are returned so the caller can hand the player's result
        // back to the folder.
        return play;
    }

    @Test
    public void deleteOnTheServerThenTheDaysRecords() throws Exception {
        ResourceV2Activity res = uploadPhoto();
        // A second upload gives two rows, so deleting one leaves one.
        pickAndUpload(res, 2);
        FileCache first = rows(res).get(0).getResourceInfo();

        Object[] play = deleteFromPlayer(res, rows(res).get(0));
        Activity player = (Activity) play[1];
        // A successful delete finishes the player.
        await(player::isFinishing);
        handBack(res, (Intent) play[0], player);
        await(() -> rows(res).size() == 1);
        // After the delete, the show-file address answers 404.
        assertEquals(404, status(showFile(first)));
        // The index on disk keeps only the other entry.
        assertEquals(1, freshApp().getRe_fileCache().getFilecaches().size());

        // Gone on the server already (deleted elsewhere): the player says so and stays.
        FileCache second = rows(res).get(0).getResourceInfo();
        // Deletes the second file through the API directly, which reports state 1, before the
        // player tries the same delete.
        assertEquals("1", net.fenrezo.shisheng.utils.API.getInstance().DelMyFileName(second.getUid(), second.getFid()).getState());
        Activity stays = (Activity) deleteFromPlayer(res, rows(res).get(0))[1];
        // The server delete now fails, so the player shows 删除失败 and stays open.
        awaitToast("删除失败");
        assertTrue(!stays.isFinishing());

        // Deleting the day's records empties the list and the index.
        ResourceDateView day = find(res.findViewById(R.id.resource_date_items), ResourceDateView.class).get(0);
        // The day group's fourth child starts a confirmation, and btn_2 accepts it.
        Object[] del = follow(res, day.getChildAt(3));
        click(((Activity) del[1]).findViewById(R.id.btn_2));
        handBack(res, (Intent) del[0], (Activity) del[1]);
        // Each check builds a new App, so the wait ends only once the emptied index is on disk.
        await(() -> freshApp().getRe_fileCache().getFilecaches().isEmpty());
        // The folder list is empty too.
        assertEquals(0, ((LinearLayout) res.findViewById(R.id.resource_date_items)).getChildCount());
    }

    @Test
    public void fileIndexFindsOnlyExistingFilesOfItsKind() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        File f = HomeworkAnswerTest.bytesFile("answer.jpg", 100);
        app.ChangeFilePath("30001", "77", f.getPath(), "pic");       // unknown file: added as a student's
        // The entry is read back through a fresh App, so it was written to disk.
        FileCache fc = freshApp().getFileCache("30001", "77", "student");
        assertEquals(f.getPath(), fc.getPath());
        assertEquals("pic", fc.getPreview());
        // The lookup needs both the kind and the id to match.
        assertNull(app.getFileCache("30001", "77", "teacher"));
        assertNull(app.getFileCache("30001", "78", "student"));
        assertTrue(f.delete());
        // Once the file is gone, the lookup returns null.
        assertNull(app.getFileCache("30001", "77", "student"));      // its file is gone
        // The entry itself stays in the on-disk index.
        assertEquals(1, freshApp().getRe_fileCache().getFilecaches().size());
    }
}
