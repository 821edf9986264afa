/*
 * Tests the article list on tab 3 and the article page with its share menu, logged in as parent1.
 * The static helpers open the tab, walk view trees depth-first for WeijiaoyuView items by title,
 * and simulate a drag on the pull view. The tests check the order and grouping by day, the
 * all/own-school menu, paging by pulling up and reloading by pulling down, and what the share
 * targets receive.
 */
package net.fenrezo.shisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.shisheng.Activity.Weibos.WeiboDetailActivity;
import net.fenrezo.shisheng.ui.PullToRefreshView;
import net.fenrezo.shisheng.ui.WeijiaoyuFirstView;
import net.fenrezo.shisheng.ui.WeijiaoyuOneView;
import net.fenrezo.shisheng.ui.WeijiaoyuOtherView;
import net.fenrezo.shisheng.ui.WeijiaoyuView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The micro-education articles (tab 3) and the article page with its share menu. */
public class WeijiaoyuTest extends AppTestBase {

    /**
     * Titles expected from the seeded articles; NEWEST tops the all-schools list, READING tops the
     * own-school list, and OLDEST appears only once a second page is loaded.
     */
    static final String NEWEST = "区教育局：春季传染病预防";      // id 3, another school, 2024-03-15
    static final String READING = "如何陪孩子养成阅读习惯";       // id 2, own school
    static final String OLDEST = "图书馆寒假开放时间";            // id 12, own school, 12th of 12

    /** Opens tab 3 and waits for its first page. */
    static LinearLayout openArticles(TabbedActivity main) {
        // The tab's content is created later, so the test first waits for the pull view and then
        // for the first items.
        click(main.findViewById(R.id.bar_tab3));
        await(() -> main.findViewById(R.id.micro_teach_pull) != null);
        LinearLayout items = main.findViewById(R.id.micro_teach_pull).findViewById(R.id.items);
        await(() -> items.getChildCount() > 0);
        return items;
    }

    /** The article titles shown, top to bottom. */
    static List<String> titles(View v) {
        // Collects titles depth-first, so the list follows on-screen order; a WeijiaoyuView's own
        // children are not searched.
        List<String> out = new ArrayList<>();
        if (v instanceof WeijiaoyuView) out.add(((WeijiaoyuView) v).getWeiJiaoYu().getTitle());
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(titles(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static WeijiaoyuView article(View v, String title) {
        // Returns the first depth-first match, or null when no item has the title yet.
        if (v instanceof WeijiaoyuView && title.equals(((WeijiaoyuView) v).getWeiJiaoYu().getTitle())) return (WeijiaoyuView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WeijiaoyuView w = article(((ViewGroup) v).getChildAt(i), title);
                if (w != null) return w;
            }
        return null;
    }

    /** A finger drag on the pull view: dy > 0 pulls down, dy < 0 pulls up. */
    static void pull(PullToRefreshView p, float dy) {
        // Scrolls the content to the far end for a pull up, or to the top for a pull down, so the
        // gesture starts at the edge the pull view reacts to.
        p.getChildAt(0).scrollTo(0, dy < 0 ? 100000 : 0);
        long t = SystemClock.uptimeMillis();
        float y = 400;
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++)
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    static String get(String url) throws Exception {
        // Reads the whole response body as UTF-8.
        try (InputStream in = new URL(url).openStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    static WeiboDetailActivity openArticle(TabbedActivity main, LinearLayout items, String title) {
        await(() -> article(items, title) != null);
        click(article(items, title));
        // Clicking the item queues an intent on the main screen; awaitStarted returns it and open
        // builds the article activity from it.
        return open(awaitStarted(main));
    }

    @Test
    public void listShowsArticlesByDateAndOneOpensOnItsPage() throws Exception {
        TabbedActivity main = (TabbedActivity) login("parent1", "123456");
        LinearLayout items = openArticles(main);

        // Newest first, one group per day; the day with three articles shows a first view and two others.
        List<String> shown = titles(items);
        // The first page holds 10 of the 12 seeded articles.
        assertEquals(10, shown.size());
        assertEquals(NEWEST, shown.get(0));
        assertEquals(READING, shown.get(1));
        // The 10 articles fall into 8 day groups; group 3 is the day with three articles.
        assertEquals(8, items.getChildCount());
        ViewGroup day = items.getChildAt(3).findViewById(R.id.weijiaoyus);
        assertEquals(3, day.getChildCount());
        assertTrue(day.getChildAt(0) instanceof WeijiaoyuFirstView);
        assertTrue(day.getChildAt(1) instanceof WeijiaoyuOtherView);
        // Group 1 has a single article, which is shown as a WeijiaoyuOneView with its text and
        // image.
        WeijiaoyuOneView one = (WeijiaoyuOneView) ((ViewGroup) items.getChildAt(1).findViewById(R.id.weijiaoyus)).getChildAt(0);
        assertTrue(((TextView) one.findViewById(R.id.weibos_info)).getText().toString().contains("每天固定二十分钟的亲子共读时间"));
        ImageView image = one.findViewById(R.id.weibos_image);
        // The image is loaded in the background, so the test waits for a drawable to appear.
        await(() -> image.getDrawable() != null);

        WeiboDetailActivity detail = openArticle(main, items, READING);
        String url = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page URL is built from the article id, here 2.
        assertEquals("http://portal.example/v2/2/GetWJYDetail", url);
        // Fetching the same URL checks that the page really contains this article's title and
        // text.
        String page = get(url);
        assertTrue(page.contains(READING));
        assertTrue(page.contains("每天固定二十分钟的亲子共读时间"));
    }

    @Test
    public void menuSwitchesBetweenAllArticlesAndOwnSchool() {
        TabbedActivity main = (TabbedActivity) login("parent1", "123456");
        LinearLayout items = openArticles(main);
        assertEquals(NEWEST, titles(items).get(0));

        click(main.findViewById(R.id.tab_title));
        // The title toggles the menu; choosing an entry hides it again and reloads the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_weijiaoyu).getVisibility());
        click(main.findViewById(R.id.btn_school_weijiaoyu));
        assertEquals(View.GONE, main.findViewById(R.id.menu_weijiaoyu).getVisibility());
        await(() -> READING.equals(titles(items).get(0)));
        List<String> school = titles(items);
        // Own school: 10 articles, including OLDEST, and none of school 2002's.
        assertEquals(10, school.size());                    // the school's ten, none of school 2002
        assertTrue(school.contains(OLDEST));
        assertTrue(!school.contains(NEWEST) && !school.contains("区青少年书法比赛"));

        click(main.findViewById(R.id.tab_title));
        click(main.findViewById(R.id.btn_all_weijiaoyu));
        await(() -> NEWEST.equals(titles(items).get(0)));
        // After switching back, the list is again a first page of all schools, so the
        // twelfth-oldest is not there.
        assertTrue(!titles(items).contains(OLDEST));
    }

    @Test
    public void pullingUpLoadsOlderWithoutRepeatsAndPullingDownReloads() {
        TabbedActivity main = (TabbedActivity) login("parent1", "123456");
        LinearLayout items = openArticles(main);
        PullToRefreshView pull = main.findViewById(R.id.micro_teach_pull);
        assertEquals(10, titles(items).size());

        pull(pull, -600);
        // The pull up loads the next page, which is added below the 10 already shown.
        await(() -> titles(items).size() > 10);
        List<String> all = titles(items);
        assertEquals(12, all.size());
        // All 12 titles are distinct, so page two did not repeat any item from page one.
        assertEquals(12, all.stream().distinct().count());
        assertEquals(OLDEST, all.get(11));

        pull(pull, -600);
        // A further pull up finds nothing new, shows a toast and leaves the 12 items as they are.
        awaitToast("没有更多内容了");
        assertEquals(12, titles(items).size());

        pull(pull, 600);
        // A pull down replaces the list with a fresh first page of 10.
        await(() -> titles(items).size() == 10);
        assertEquals(NEWEST, titles(items).get(0));
    }

    @Test
    public void shareMenuHandsThePageUrlOn() {
        // These static fields capture the last QQ share and the last request sent to the other
        // share target; they are cleared so a value from an earlier test cannot pass this one.
        Tencent.lastShareParams = null;
        WXAPIFactory.lastReq = null;
        TabbedActivity main = (TabbedActivity) login("parent1", "123456");
        WeiboDetailActivity detail = openArticle(main, openArticles(main), READING);
        String url = "http://portal.example/v2/2/GetWJYDetail";
        View menu = detail.findViewById(R.id.menu_share);

        click(byText(detail, "分享"));
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(detail.findViewById(R.id.share_qq));
        // Choosing a share target hides the menu, so each later share opens it again with the
        // share button.
        assertEquals(View.GONE, menu.getVisibility());
        Bundle qq = Tencent.lastShareParams;
        assertEquals(url, qq.getString("targetUrl"));
        assertEquals(READING, qq.getString("title"));
        assertEquals("每天二十分钟亲子共读，让阅读成为家庭的日常。", qq.getString("summary"));
        assertEquals("http://img.example/wjy/2_s.png", qq.getString("imageUrl"));

        click(byText(detail, "分享"));
        click(detail.findViewById(R.id.share_fr));
        // The thumbnail is prepared before the request is sent, so the test waits for the request
        // to be captured.
        await(() -> WXAPIFactory.lastReq != null);
        SendMessageToWX.Req req = WXAPIFactory.lastReq;
        // The share_fr button sends the request to the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(url, req.message.mediaObject.webpageUrl);
        assertEquals(READING, req.message.title);
        assertNotNull(req.message.thumbImage);

        click(byText(detail, "分享"));
        click(detail.findViewById(R.id.share_cp));
        // Copying puts the page URL on the clipboard and confirms with a toast.
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager cb = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, cb.getText().toString());
    }
}
