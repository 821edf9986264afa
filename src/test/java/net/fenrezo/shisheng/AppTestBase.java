package net.fenrezo.shisheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Helpers the job tests share: the stub server's seed state, waiting for AsyncTasks, the screen flow. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        // Android has no URL content handlers: URL.getContent() hands back the stream for every
        // type (the players cast it to InputStream). The JVM would turn image/* into an AWT source.
        try {
            java.net.URLConnection.setContentHandlerFactory(mime -> new java.net.ContentHandler() {
                @Override
                public Object getContent(java.net.URLConnection c) throws java.io.IOException {
                    return c.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox in this JVM
        }
    }

    /** Each test starts from the stub server's seed data. */
    @Before
    public void resetServer() throws Exception {
        resetWith("");
    }

    /** Puts the stub server back to its seed with these top-level keys replaced (its /__reset test hook). */
    public static void resetWith(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/__reset").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) { out.write(json.getBytes(StandardCharsets.UTF_8)); }
        if (c.getResponseCode() != 200) throw new IllegalStateException("stub server not reset");
    }

    /** Runs the main looper until the condition holds; background AsyncTasks run on real threads meanwhile. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(30); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent awaitStarted(Activity from) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a toast with this text. */
    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens it as on a device, where the network answers after the first frame: the background work it starts runs
     * once the screen is laid out (the stub server answers at once, before the pager has built its pages).
     */
    public static <T extends Activity> T openLaidOut(Intent intent) {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            return open(intent);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
            held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        }
    }

    /** Logs in on LoginActivity and returns the screen it opens. */
    public static Activity login(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_id)).setText(account);
        ((TextView) login.findViewById(R.id.login_pass)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        return open(awaitStarted(login));
    }

    /** Views of this class under root, in layout order. */
    public static <T extends View> List<T> find(View root, Class<T> c) {
        List<T> out = new ArrayList<>();
        if (c.isInstance(root)) out.add(c.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(find(((ViewGroup) root).getChildAt(i), c));
        return out;
    }

    /** The first shown text view under root whose text is exactly this, or null. */
    public static View byText(View root, String text) {
        for (TextView t : find(root, TextView.class))
            if (t.getVisibility() == View.VISIBLE && text.equals(t.getText().toString())) return t;
        return null;
    }

    public static View byText(Activity a, String text) {
        return byText(a.getWindow().getDecorView(), text);
    }

    public static View awaitText(Activity a, String text) {
        await(() -> byText(a, text) != null);
        return byText(a, text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
