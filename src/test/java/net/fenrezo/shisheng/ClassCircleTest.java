/*
 * Robolectric tests that drive the class circle feed through the app's real screens and then check
 * the server's copy through the API singleton. Each test first seeds posts with direct API calls,
 * then logs in and waits until the feed has inflated the expected number of DynamiqueView rows.
 * Actions are clicks or synthetic touch drags, followed by await polling until the views change.
 * The same data is then read back with serverFeed, so each check holds both on screen and on the
 * server. The tests rely on fixture accounts in which teacher1 posts to classes 3001 and 3002 and
 * parent1 reads class 3001.
 */
package net.fenrezo.shisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.shisheng.Activity.Dynamique.ShowDynamiquesActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.Activity.common.MenuTypeOneActivity;
import net.fenrezo.shisheng.model.GetQuansV2;
import net.fenrezo.shisheng.ui.CommentView;
import net.fenrezo.shisheng.ui.DynamiqueView;
import net.fenrezo.shisheng.utils.API;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job: the class circle feed (tab 1): read, page, filter by class, like, comment, delete, notices. */
public class ClassCircleTest extends AppTestBase {

    /**
     * User ids behind the teacher1 and parent1 logins, as the server-side checks on the same posts
     * show; T1 is queried with usertype "2" and P1 with "1".
     */
    static final String T1 = "20001", P1 = "30001";

    /** A post made the way NewDynamiqueActivity makes it, through the app's API class. */
    static void post(String uid, String classes, String content) {
        // Sends an empty JSON file list, so the post is text only. A state other than "1" fails at
        // once, so a later await does not time out waiting for a post that never existed.
        assertEquals("1", API.getInstance().setFeedFileKey(uid, "11", classes, content, "[]").getState());
    }

    /** The feed as the server gives it to this user. */
    static List<GetQuansV2> serverFeed(String uid, String usertype, String type) {
        // The tests pass type "1" for the class feed and "10" for notices; "10" matches the extra
        // the notice banner puts in its intent. Only the first page is read, with the empty second
        // argument and "0" left fixed.
        return API.getInstance().getGetQuansV2(uid, "", "0", type, usertype).getQuans();
    }

    /**
     * The items list is searched only inside the pull-to-refresh container, so a view with the
     * same id elsewhere in the activity is not matched.
     */
    static LinearLayout items(Activity a) {
        return (LinearLayout) a.findViewById(R.id.index_pull).findViewById(R.id.items);
    }

    /**
     * Returns post texts in on-screen order, top first, trimmed so padding does not break
     * equality. String.trim strips only characters up to U+0020, so the notice's leading U+3000
     * would survive it.
     */
    static List<String> contents(Activity a) {
        List<String> out = new ArrayList<>();
        LinearLayout items = items(a);
        for (int i = 0; i < items.getChildCount(); i++)
            out.add(((TextView) items.getChildAt(i).findViewById(R.id.content)).getText().toString().trim());
        return out;
    }

    /**
     * The cast assumes every child of the items list is a DynamiqueView; anything else inserted
     * there throws ClassCastException.
     */
    static DynamiqueView item(Activity a, int i) {
        return (DynamiqueView) items(a).getChildAt(i);
    }

    /**
     * Waits for an exact row count, not a minimum, so a feed that shows extra or duplicate posts
     * makes the wait fail rather than pass.
     */
    static Activity feed(String account, int count) {
        Activity main = login(account, "123456");
        await(() -> items(main).getChildCount() == count);
        return main;
    }

    /** Drags a finger over the view by dy pixels (positive: pull down). */
    static void pull(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        for (int i = 1; i <= 4; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 300 + dy * i / 4f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The send button is taken by position, as the second child of ll_send, so reordering that
     * layout breaks this helper without a compile error.
     */
    static void send(Activity a, String text) {
        ((TextView) a.findViewById(R.id.comment_text)).setText(text);
        click(((ViewGroup) a.findViewById(R.id.ll_send)).getChildAt(1));
    }

    @Test
    public void parentSeesClassPostLikesAndCommentsOnIt() {
        post(T1, "3001", "明天春游");
        Activity main = feed("parent1", 1);
        DynamiqueView it = item(main, 0);
        assertEquals("王丽华", ((TextView) it.findViewById(R.id.user_name)).getText().toString());
        assertEquals("明天春游", contents(main).get(0));

        // A successful like swaps the zan button for unzan, and zan_person then lists the liker's
        // display name.
        click(it.findViewById(R.id.action_zan));
        await(() -> it.findViewById(R.id.action_unzan).getVisibility() == View.VISIBLE);
        assertEquals("李明轩觉得很赞", ((TextView) it.findViewById(R.id.zan_person)).getText().toString().trim());

        // Tapping comment on a post opens the shared send bar, whose hint names the post's author.
        click(it.findViewById(R.id.action_comment));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_send).getVisibility());
        assertEquals("评论 王丽华", ((TextView) main.findViewById(R.id.comment_text)).getHint().toString());
        // After a successful send, the bar is hidden again and the new comment is appended to the
        // post's own comments list.
        send(main, "好的");
        LinearLayout comments = it.findViewById(R.id.comments);
        await(() -> comments.getChildCount() == 1);
        assertEquals("李明轩：好的", ((TextView) comments.getChildAt(0).findViewById(R.id.comment_name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.ll_send).getVisibility());

        // The server must agree with the screen: the support count, the list of likers' names and
        // the comment text.
        GetQuansV2 q = serverFeed(P1, "1", "1").get(0);
        assertEquals("1", q.getSupport());
        assertEquals("李明轩", q.getSupportlist());
        assertEquals("好的", q.getComments().get(0).getContent());

        // A comment is shown as typed, even where it looks like markup.
        click(it.findViewById(R.id.action_comment));
        send(main, "用<b>标出重点");
        await(() -> comments.getChildCount() == 2);
        // Compares raw text across all TextViews, so rendering the tag as HTML would drop "<b>"
        // and fail the match.
        assertTrue(find(comments, TextView.class).stream().anyMatch(t -> t.getText().toString().equals("李明轩：用<b>标出重点")));
    }

    @Test
    public void pullUpPagesOlderPostsWithoutRepeatsAndPullDownReloads() {
        // Twelve posts, one more than the first page of ten the feed shows, so a pull-up must
        // fetch exactly two more.
        for (int i = 1; i <= 12; i++) post(T1, "3001", "帖子" + i);
        Activity main = feed("parent1", 10);
        assertEquals("帖子12", contents(main).get(0));
        View pullView = main.findViewById(R.id.index_pull);
        ScrollView scroll = main.findViewById(R.id.async_scroll_view);

        // The drag starts with the scroll view at its end, the position where an upward drag asks
        // for the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        pull(pullView, -600);
        await(() -> items(main).getChildCount() == 12);
        List<String> all = contents(main);
        // Order 帖子12 down to 帖子1 with no repeats shows that the second page continues after the
        // first instead of overlapping it.
        for (int i = 0; i < 12; i++) assertEquals("帖子" + (12 - i), all.get(i));

        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        pull(pullView, -600);
        // With nothing older left, the feed shows a toast and keeps its twelve rows.
        awaitToast("没有更多内容了");
        assertEquals(12, items(main).getChildCount());

        post(T1, "3001", "新帖子");
        scroll.scrollTo(0, 0);
        // A downward drag from the top reloads. Thirteen posts now exist, yet only the first page
        // of ten remains, with the new post on top, so reloading replaces rows rather than
        // prepending.
        pull(pullView, 600);
        await(() -> "新帖子".equals(contents(main).get(0)));
        assertEquals(10, items(main).getChildCount());
    }

    @Test
    public void classMenuNarrowsTheFeedToOneClassAndBack() {
        post(T1, "3001", "一班的");
        post(T1, "3002", "二班的");
        Activity main = feed("teacher1", 2);

        click(main.findViewById(R.id.tab_title));
        View menu = main.findViewById(R.id.menu_class);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ViewGroup classes = menu.findViewById(R.id.classes);
        // Three entries: index 0 restores the unfiltered feed, as the last step shows, and indices
        // 1 and 2 are the teacher's two classes.
        assertEquals(3, classes.getChildCount());
        View second = classes.getChildAt(2);
        assertEquals("三年级2班", ((TextView) second.findViewById(R.id.class_name)).getText().toString());

        // Picking a class hides the menu, puts the class name in the tab title, and refetches the
        // feed for that class only.
        click(second);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("三年级2班", text(main, R.id.tab_title));
        await(() -> contents(main).equals(List.of("二班的")));

        click(main.findViewById(R.id.tab_title));
        click(classes.getChildAt(0));
        await(() -> contents(main).equals(List.of("二班的", "一班的")));
    }

    @Test
    public void unlikeTakesTheLikeBackAndASecondLikeCountsOnce() {
        post(T1, "3001", "赞一下");
        String id = serverFeed(P1, "1", "1").get(0).getId();
        // The same like is sent twice through the API, and the second call still reports one
        // supporter, so repeating a like does not add to the count.
        assertEquals("1", API.getInstance().getSetSupport(P1, "1", id, "1").getState());
        assertEquals("1", API.getInstance().getSetSupport(P1, "1", id, "1").getSupportnum());

        Activity main = feed("parent1", 1);
        DynamiqueView it = item(main, 0);
        assertEquals(View.VISIBLE, it.findViewById(R.id.action_unzan).getVisibility());
        click(it.findViewById(R.id.action_unzan));
        await(() -> it.findViewById(R.id.action_zan).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, it.findViewById(R.id.zan_person).getVisibility());
        GetQuansV2 q = serverFeed(P1, "1", "1").get(0);
        assertEquals("0", q.getSupport());
        // After unliking, the server's liker list is an empty string, not a leftover name.
        assertEquals("", q.getSupportlist());
    }

    @Test
    public void emptyCommentIsNotSent() {
        post(T1, "3001", "说点什么");
        Activity main = feed("parent1", 1);
        click(item(main, 0).findViewById(R.id.action_comment));
        // An empty text is refused on the client: a toast appears, the bar stays open for another
        // try, and the server gets no comment.
        send(main, "");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_send).getVisibility());
        assertTrue(serverFeed(P1, "1", "1").get(0).getComments().isEmpty());
    }

    @Test
    public void onlyTheAuthorDeletesHisCommentAndPost() {
        post(T1, "3001", "要删的");
        String id = serverFeed(P1, "1", "1").get(0).getId();
        // Comments are added in order, teacher then parent, so row 0 is the teacher's and row 1 is
        // parent1's own.
        API.getInstance().setFeedComment(T1, "", id, "老师的话");
        API.getInstance().setFeedComment(P1, "", id, "家长的话");

        Activity main = feed("parent1", 1);
        DynamiqueView it = item(main, 0);
        // parent1 did not write this post, so its delete control stays hidden.
        assertEquals(View.GONE, it.findViewById(R.id.delete).getVisibility());
        LinearLayout comments = it.findViewById(R.id.comments);
        // Someone else's comment: a reply to him.
        click(comments.getChildAt(0));
        // Tapping another user's comment switches the bar to reply mode, addressed to that
        // comment's author.
        assertEquals("回复 王丽华", ((TextView) main.findViewById(R.id.comment_text)).getHint().toString());
        send(main, "收到");
        await(() -> comments.getChildCount() == 3);
        // A reply is appended as the third row and rendered as "replier回复target：text".
        assertEquals("李明轩回复王丽华：收到",
                ((TextView) comments.getChildAt(2).findViewById(R.id.comment_name)).getText().toString());
        // His own comment: the menu, then gone here and on the server.
        CommentView own = (CommentView) comments.getChildAt(1);
        click(own);
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuTypeOneActivity.class.getName(), menu.getComponent().getClassName());
        // Result code 0 from the menu is the choice that deletes the comment; there is no result
        // intent.
        shadowOf(main).receiveResult(menu, 0, null);
        await(() -> comments.getChildCount() == 2);
        assertEquals(2, serverFeed(P1, "1", "1").get(0).getComments().size());
        // The server also refuses to let a non-author delete the post.
        assertFalse("1".equals(API.getInstance().delFeed(P1, id).getState()));

        Activity teacher = feed("teacher1", 1);
        DynamiqueView mine = item(teacher, 0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.delete).getVisibility());
        click(mine.findViewById(R.id.delete));
        Intent ask = shadowOf(teacher).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        // Result code 2 from DialogActivity confirms, as in the other delete flows of these tests.
        shadowOf(teacher).receiveResult(ask, 2, null);
        await(() -> items(teacher).getChildCount() == 0);
        // The teacher's own server feed is empty afterwards, so the post was deleted on the server
        // as well as removed from the screen.
        assertTrue(serverFeed(T1, "2", "1").isEmpty());
    }

    @Test
    public void noticeBannerOpensClassNoticesAndCountsOnlyNewerOnes() {
        assertEquals("1", API.getInstance().getSetNotice(T1, "3001", "周五开家长会").getState());
        post(T1, "3001", "普通帖子");
        // The first poll of onResume finds the feed page built, as on a device where it waits on the network.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_id)).setText("parent1");
        ((TextView) login.findViewById(R.id.login_pass)).setText("123456");
        click(login.findViewById(R.id.login_submit));
        // TabbedActivity is built by hand, stopping before resume. That way the feed, two rows
        // counting the notice, is already built when onResume polls for new notices.
        ActivityController<TabbedActivity> c = Robolectric.buildActivity(TabbedActivity.class, awaitStarted(login));
        TabbedActivity main = c.create().start().postCreate(null).visible().get();
        await(() -> items(main).getChildCount() == 2);
        c.resume();
        View banner = main.findViewById(R.id.action_message);
        await(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) banner.findViewById(R.id.count_new_message)).getText().toString());

        click(banner);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The banner opens the notice list with type "10", the same type serverFeed uses to read
        // notices.
        assertEquals("10", next.getStringExtra("type"));
        ShowDynamiquesActivity notices = open(next);
        LinearLayout items = notices.findViewById(R.id.items);
        await(() -> items.getChildCount() == 1);
        DynamiqueView it = (DynamiqueView) items.getChildAt(0);
        // Notice text is shown with a leading ideographic space, U+3000, which this assertion
        // keeps.
        assertEquals("\u3000周五开家长会", ((TextView) it.findViewById(R.id.content)).getText().toString());
        click(it.findViewById(R.id.action_zan));
        await(() -> it.findViewById(R.id.action_unzan).getVisibility() == View.VISIBLE);
        assertEquals("1", serverFeed(P1, "1", "10").get(0).getSupport());

        // Returning from the notice list hides the banner and stores a FreshTime for P1 in the
        // "logs" preferences. Counting notices newer than that time then gives 0.
        shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, banner.getVisibility());
        String seen = main.getSharedPreferences("logs", 0).getString(P1 + "FreshTime", "");
        assertEquals("0", API.getInstance().getNewNoticeCount(P1, "3001", seen).getCount());
    }
}
