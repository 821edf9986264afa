/*
 * Drives the teacher's notice screens and the parent's views through the UI, then checks the stub
 * server's state through direct API calls. The static helpers chain screens by hand: an opener
 * starts a popup or picker, the helper opens that intent, taps in it, and passes the result back
 * with receiveResult so the opener goes on to its next step. Each test logs in first. Ids such as
 * "20001", "30001" and "3001" are used as they stand.
 */
package net.fenrezo.shisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;


import net.fenrezo.shisheng.Activity.Dynamique.ShowDynamiquesActivity;
import net.fenrezo.shisheng.Activity.Notify.NewClassNotifyActivity;
import net.fenrezo.shisheng.Activity.Notify.NewPersonNotifyActivity;
import net.fenrezo.shisheng.Activity.Notify.Notify_ParentActivity;
import net.fenrezo.shisheng.Activity.Preview.SelectClassActivity;
import net.fenrezo.shisheng.model.re.RE_GetMyMsgs;
import net.fenrezo.shisheng.utils.API;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Class and personal notices, the teacher's lists and the parent's inbox. */
public class NoticeTest extends AppTestBase {

    /** Taps the popup's button and hands its result to the opener; returns what the opener starts next. */
    static Intent choose(Activity from, Intent popIntent, int button) {
        // The popup is opened from the intent the opener has just started, so the caller must have
        // already tapped whatever starts it.
        Activity pop = open(popIntent);
        click(pop.findViewById(button));
        ShadowActivity sp = shadowOf(pop);
        // Results are not delivered on their own here, so the popup's code and data are replayed
        // into the opener's onActivityResult. Without this step the opener never starts the screen
        // that awaitStarted waits for.
        shadowOf(from).receiveResult(popIntent, sp.getResultCode(), sp.getResultIntent());
        return awaitStarted(from);
    }

    /** From the main screen: Send_Notice → 班级通知, text, classes picked in the class picker. Returns the notice screen. */
    static NewClassNotifyActivity writeClassNotice(TabbedActivity main, String text, String... classNames) {
        // The new-notice button starts a chooser popup. Its first button leads to the class
        // notice, and openPersonNotice uses the third for a personal notice.
        click(main.findViewById(R.id.btn_new_notice));
        NewClassNotifyActivity notify = open(choose(main, awaitStarted(main), R.id.pop_btn_1));
        ((TextView) notify.findViewById(R.id.homework_text)).setText(text);
        click(notify.findViewById(R.id.praising_btn));
        Intent pick = shadowOf(notify).getNextStartedActivity();
        // With blank text the notice screen starts no picker, so the helper returns early and
        // leaves the caller to check the toast. nothingIsSentOnEmptyInput passes "   " to reach
        // this path.
        if (pick == null) return notify;
        SelectClassActivity select = open(pick);
        // Taps the row that holds each class name, not the label itself. An unknown name fails
        // inside awaitText.
        for (String name : classNames) click((View) awaitText(select, name).getParent());
        click(byText(select, "确定"));
        // Passing the picker's result back is what makes the notice screen send. Callers then wait
        // for it to finish.
        shadowOf(notify).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        return notify;
    }

    /**
     * Same popup as writeClassNotice, but pop_btn_3 opens the personal-notice screen, which loads
     * the pupils to choose from.
     */
    static NewPersonNotifyActivity openPersonNotice(TabbedActivity main) {
        click(main.findViewById(R.id.btn_new_notice));
        return open(choose(main, awaitStarted(main), R.id.pop_btn_3));
    }

    /**
     * Logs in like login(...), but the main screen's background work starts only after its first frame, as on a
     * device where the network answers later than the first layout (here the stub server answers at once, and the
     * first badge poll would run before the class-circle page exists).
     */
    static TabbedActivity loginAsOnDevice(String account) {
        // The password is fixed at "123456", as in the login helper the other tests use.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_id)).setText(account);
        ((TextView) login.findViewById(R.id.login_pass)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        // openLaidOut, unlike open, lets the main screen lay out before its background polling
        // runs.
        return openLaidOut(awaitStarted(login));
    }

    static RE_GetMyMsgs inbox(String uid) {
        // Returns the parent's messages straight from the server, so assertions do not depend on
        // any screen.
        return API.getInstance().getGetMyMsgs(uid, "10", "0");
    }

    @Test
    public void teacherSendsClassAndPersonalNoticeParentsSeeThem() {
        TabbedActivity teacher = (TabbedActivity) login("teacher1", "123456");
        NewClassNotifyActivity notify = writeClassNotice(teacher, "明天春游，请带水", "三年级1班");
        // The class notice screen finishes after a successful send, with result code 1.
        await(notify::isFinishing);
        assertEquals(1, shadowOf(notify).getResultCode());

        NewPersonNotifyActivity person = openPersonNotice(teacher);
        click(awaitText(person, "李明轩"));
        // The counter reads chosen/total. One of the two pupils is ticked, so it shows (1/2).
        assertEquals("选择通知对象（1/2）", text(person, R.id.notify_num));
        ((TextView) person.findViewById(R.id.text)).setText("请明轩家长来一趟");
        click(byText(person, "发送"));
        awaitToast("发送成功");

        // parent1 (class 3001): the notice badge, the notice in the notice feed, the message badge and the inbox.
        TabbedActivity parent = loginAsOnDevice("parent1");
        // This parent is in class 3001, which the class notice above was sent to.
        View banner = parent.findViewById(R.id.action_message);
        // The badges are set by a background poll, so the test waits for them instead of checking
        // at once.
        await(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) banner.findViewById(R.id.count_new_message)).getText().toString());
        // The tab badge counts the personal message, separately from the notice banner's count.
        await(() -> parent.findViewById(R.id.tab_newmsg_num).getVisibility() == View.VISIBLE);
        assertEquals("1", text(parent, R.id.tab_newmsg_num));

        click(banner);
        ShowDynamiquesActivity feed = open(awaitStarted(parent));
        awaitText(feed, "\u3000明天春游，请带水");   // a notice is set off by one full-width space

        // bar_tab4 is the "me" page, where my_notify opens the parent's notice inbox.
        click(parent.findViewById(R.id.bar_tab4));
        click(parent.findViewById(R.id.my_notify));
        Notify_ParentActivity inbox = open(awaitStarted(parent));
        awaitText(inbox, "请明轩家长来一趟");
        assertNotNull(byText(inbox, "发布通知"));
    }

    @Test
    public void personalNoticeReachesOnlyTheChosenAndIsListedWithThem() {
        TabbedActivity teacher = (TabbedActivity) login("teacher1", "123456");
        NewPersonNotifyActivity person = openPersonNotice(teacher);
        View zhang = awaitText(person, "张雨涵");
        // The first tap of select-all ticks both pupils, giving (2/2).
        click(byText(person, "全选"));
        assertEquals("选择通知对象（2/2）", text(person, R.id.notify_num));
        // A second tap clears every tick, and the counter drops back to the bare label with no
        // count.
        click(byText(person, "全选"));
        assertEquals("选择通知对象", text(person, R.id.notify_num));
        // Clearing through select-all also unticks the individual checkbox, so the next tap on it
        // picks only this pupil.
        assertTrue(!((CheckBox) zhang).isChecked());
        click(zhang);
        ((TextView) person.findViewById(R.id.text)).setText("请雨涵带上美术工具");
        click(byText(person, "发送"));
        awaitToast("发送成功");

        // Only the chosen pupil's family gets the message: "30001" stays empty and "30002" gets
        // one.
        assertEquals(0, inbox("30001").getMsgs().size());
        assertEquals(1, inbox("30002").getMsgs().size());
        // The stored tag id is checked as the server returns it for this message.
        assertEquals("15", inbox("30002").getMsgs().get(0).getTagid());

        // Me → 我发布的个人通知 lists it with its recipient.
        click(teacher.findViewById(R.id.bar_tab4));
        click(teacher.findViewById(R.id.my_msgs));
        Activity sent = open(awaitStarted(teacher));
        // The text view's parent is the list row, which also holds the recipient line.
        View row = (View) awaitText(sent, "请雨涵带上美术工具").getParent();
        assertEquals("发布至：张雨涵", ((TextView) row.findViewById(R.id.to_someone)).getText().toString());
    }

    @Test
    public void nothingIsSentOnEmptyInput() {
        TabbedActivity teacher = (TabbedActivity) login("teacher1", "123456");
        // Class notice: no text → no class picker; text but no class picked → the picker stays.
        NewClassNotifyActivity notify = writeClassNotice(teacher, "   ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // No picker intent was started for the blank notice.
        assertNull(shadowOf(notify).getNextStartedActivity());
        ((TextView) notify.findViewById(R.id.homework_text)).setText("周五开家长会");
        click(notify.findViewById(R.id.praising_btn));
        SelectClassActivity select = open(shadowOf(notify).getNextStartedActivity());
        awaitText(select, "三年级1班");
        // Confirming with no class ticked shows a toast and leaves the picker open, so nothing is
        // sent.
        click(byText(select, "确定"));
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        assertTrue(!select.isFinishing());

        // Personal notice: no text, then nobody chosen.
        NewPersonNotifyActivity person = openPersonNotice(teacher);
        // A pupil is ticked but the text is empty, so the content check fails first. Text is
        // checked before recipients.
        click(awaitText(person, "李明轩"));
        click(byText(person, "发送"));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // Unticking the same pupil leaves nobody chosen. With text present, the second check, for
        // a target, now fails.
        click(byText(person, "李明轩"));
        ((TextView) person.findViewById(R.id.text)).setText("请带作业本");
        click(byText(person, "发送"));
        // The screen stays open after either refusal.
        assertEquals("请选择发送目标", ShadowToast.getTextOfLatestToast());
        assertTrue(!person.isFinishing());

        // None of the attempts reached the server: the teacher's notice list and both inboxes are
        // empty.
        assertEquals(0, API.getInstance().getGetMyNotices("20001", "0").getMyNoticeses().size());
        assertEquals(0, inbox("30001").getMsgs().size());
        assertEquals(0, inbox("30002").getMsgs().size());
    }

    @Test
    public void teacherOpensLikesAndDeletesANoticeFromTheirList() {
        TabbedActivity teacher = (TabbedActivity) login("teacher1", "123456");
        NewClassNotifyActivity notify = writeClassNotice(teacher, "下周一升旗仪式穿校服", "三年级1班", "三年级2班");
        await(notify::isFinishing);

        click(teacher.findViewById(R.id.bar_tab4));
        click(teacher.findViewById(R.id.my_notify));
        Activity list = open(awaitStarted(teacher));
        View row = (View) awaitText(list, "下周一升旗仪式穿校服").getParent();
        // With two classes picked, the recipient line joins both names after the prefix, separated
        // by "、".
        assertEquals("发布至：三年级1班、三年级2班", ((TextView) row.findViewById(R.id.to_someone)).getText().toString());

        click(row);
        Activity detail = open(awaitStarted(list));
        // The detail screen loads the notice before showing notify_view, so the test waits for it.
        await(() -> detail.findViewById(R.id.notify_view).getVisibility() == View.VISIBLE);
        assertEquals("下周一升旗仪式穿校服", text(detail, R.id.notify_content));
        assertEquals("发布至：三年级1班、三年级2班", text(detail, R.id.to_someone));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.notify_delete).getVisibility());

        click(detail.findViewById(R.id.btn_zan));
        // After a like, the unlike button appears and the liker's name is listed in zan_person.
        await(() -> detail.findViewById(R.id.btn_zan_un).getVisibility() == View.VISIBLE);
        assertTrue(text(detail, R.id.zan_person).contains("王丽华"));
        // The like reaches the server and the support count becomes "1"; unliking brings it back
        // to "0".
        assertEquals("1", API.getInstance().getGetMyNotices("20001", "0").getMyNoticeses().get(0).getSupportnum());
        click(detail.findViewById(R.id.btn_zan_un));
        await(() -> detail.findViewById(R.id.btn_zan).getVisibility() == View.VISIBLE);
        assertEquals("0", API.getInstance().getGetMyNotices("20001", "0").getMyNoticeses().get(0).getSupportnum());

        click(detail.findViewById(R.id.notify_delete));
        // Delete opens a confirmation screen instead of deleting at once.
        Intent ask = awaitStarted(detail);
        Activity dialog = open(ask);
        // btn_2 is the confirming button. Its result is passed back by hand, after which the
        // detail screen deletes and finishes.
        click(dialog.findViewById(R.id.btn_2));
        // The dialog's result is replayed into the detail screen so it goes ahead with the
        // deletion.
        shadowOf(detail).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        await(detail::isFinishing);
        assertEquals(0, API.getInstance().getGetMyNotices("20001", "0").getMyNoticeses().size());
        // Deletion also removes the notice from class 3001's new-notice count. A since-time of the
        // epoch would count any notice left over.
        assertEquals("0", API.getInstance().getNewNoticeCount("30001", "3001", "1970-01-01 00:00:00").getCount());
    }

    @Test
    public void deletingTheLastNoticeInTheListShowsTheEmptyNote() {
        TabbedActivity teacher = (TabbedActivity) login("teacher1", "123456");
        await(writeClassNotice(teacher, "周三下午停课", "三年级1班")::isFinishing);
        click(teacher.findViewById(R.id.bar_tab4));
        click(teacher.findViewById(R.id.my_notify));
        Activity list = open(awaitStarted(teacher));
        View row = (View) awaitText(list, "周三下午停课").getParent();
        // The empty note stays hidden while at least one row is shown.
        assertEquals(View.GONE, list.findViewById(R.id.no_notify).getVisibility());
        // Here delete is tapped on the list row itself, not from the detail screen.
        click(row.findViewById(R.id.notify_delete));
        Intent ask = awaitStarted(list);
        Activity dialog = open(ask);
        click(dialog.findViewById(R.id.btn_2));
        shadowOf(list).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // Once the last row is removed, the list has no children and the empty note is shown.
        await(() -> ((LinearLayout) list.findViewById(R.id.items)).getChildCount() == 0);
        await(() -> list.findViewById(R.id.no_notify).getVisibility() == View.VISIBLE);
    }
}
