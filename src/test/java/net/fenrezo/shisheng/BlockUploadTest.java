/*
 * Runs BlockUploadActivity on one generated file against the stub servers. It checks that the
 * screen finishes with result code 1, that the returned UploadHelper's fileKey equals the file's
 * MD5, and that the bytes served under that key match the file. bytesFile comes from
 * HomeworkAnswerTest, and login only supplies a caller activity.
 */
package net.fenrezo.shisheng;

import static net.fenrezo.shisheng.HomeworkAnswerTest.bytesFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import net.fenrezo.shisheng.Activity.Upload.BlockUploadActivity;
import net.fenrezo.shisheng.Activity.Upload.UploadHelper;
import net.fenrezo.shisheng.utils.FileUtil;

import org.junit.Test;

/** BlockUploadActivity sends a file of several blocks through BlockUploadHelper, and the server holds it whole. */
public class BlockUploadTest extends AppTestBase {

    @Test
    public void fileOfSeveralBlocksArrivesWholeUnderItsMd5() throws Exception {
        File f = bytesFile("long.mp3", 1300 * 1024);          // three blocks, the last one short
        UploadHelper item = new UploadHelper();
        item.path = f.getPath();
        ArrayList<UploadHelper> items = new ArrayList<>();
        items.add(item);
        Activity caller = login("teacher1", "123456");
        // show starts the upload screen on the caller; the test takes that intent and opens it
        // itself.
        BlockUploadActivity.show(caller, 7, items);
        Intent started = shadowOf(caller).getNextStartedActivity();
        BlockUploadActivity upload = open(started);
        await(upload::isFinishing);

        assertEquals(1, shadowOf(upload).getResultCode());
        @SuppressWarnings("unchecked")
        String key = ((ArrayList<UploadHelper>) shadowOf(upload).getResultIntent().getSerializableExtra("UploadHelpers")).get(0).fileKey;
        assertEquals(FileUtil.getFileMD5(f), key);
        // The stored file is fetched by its key plus the .mp3 extension and compared byte for
        // byte.
        try (InputStream in = new URL("http://files.example/files/" + key + ".mp3").openStream()) {
            assertArrayEquals(Files.readAllBytes(f.toPath()), in.readAllBytes());
        }
    }
}
