/*
 * Robolectric tests of a teacher's subject and class setup. They cover the first-login screen
 * NoClassV2Activity, the fallback NoClassActivity, and ClassActivity reached from the Me tab.
 * Screens are driven with clicks and synthetic wheel drags, and child results are fed back with
 * receiveResult, because Robolectric does not deliver them itself. Each change is then checked
 * three ways: the screen text, the App's class list, and the server through the API. pickClass is
 * the shared path through SelectClassActivity. openClassScreen leaves the main activity and its
 * starting intent in fields, so a test can hand ClassActivity's result back to it.
 */
package net.fenrezo.shisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.shisheng.Activity.NoClassActivity;
import net.fenrezo.shisheng.Activity.Setting.ClassActivity;
import net.fenrezo.shisheng.Activity.common.DialogActivity;
import net.fenrezo.shisheng.Activity.common.NoClassV2Activity;
import net.fenrezo.shisheng.Activity.common.SelectClassActivity;
import net.fenrezo.shisheng.model.ClassInfo;
import net.fenrezo.shisheng.ui.CourseView;
import net.fenrezo.shisheng.ui.wheel.widget.WheelView;
import net.fenrezo.shisheng.utils.API;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A teacher's subject and classes (first-time setup and ClassActivity). */
public class ClassSetupTest extends AppTestBase {

    /**
     * The App holds the class list the app itself uses after login or setup, which is compared
     * against the server.
     */
    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Drags the wheel upwards, as a finger would, until the item at index is in the middle. */
    private static void turnTo(WheelView wheel, int index) {
        long t = SystemClock.uptimeMillis();
        float y = 2000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        while (wheel.getCurrentItem() < index && y > 0)
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, --y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals(index, wheel.getCurrentItem());
    }

    /** On the opened class picker: turns to grade index and class number, presses OK, returns the result to from. */
    private static void pickClass(Activity from, Intent pickerIntent, int gradeIndex, int number) {
        SelectClassActivity picker = open(pickerIntent);
        assertEquals("one digit wheel for up to 8 classes", 1, ((ViewGroup) picker.findViewById(R.id.wheels)).getChildCount());
        turnTo((WheelView) picker.findViewById(R.id.grade), gradeIndex);
        turnTo((WheelView) ((ViewGroup) picker.findViewById(R.id.wheels)).getChildAt(0).findViewById(R.id.wheel), number);
        click(byText(picker, "确定"));
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are copied onto from, as the system would deliver
        // them.
        shadowOf(from).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Returns class codes in the order the server lists them, so the list comparisons also check
     * ordering.
     */
    private static List<String> serverClasses(String uid) {
        List<String> out = new ArrayList<>();
        for (ClassInfo c : API.getInstance().GetMyClasses(uid).getMyclass()) out.add(c.getGradeClass());
        return out;
    }

    private static List<String> appClasses() {
        List<String> out = new ArrayList<>();
        for (ClassInfo c : app().getArrClassInfos()) out.add(c.getGradeClass());
        return out;
    }

    /**
     * Reads only the first subject; with no subjects get(0) throws, which is why the empty case is
     * checked directly instead.
     */
    private static String serverSubject(String uid) {
        return API.getInstance().getCourses(uid).getSubjects().get(0).getName();
    }

    @Test
    public void newTeacherPicksSubjectAndClassAndLandsOnMainScreen() {
        Activity setup = login("teacher2", "123456");
        // teacher2 has no subject or classes yet, so login lands on the setup screen instead of
        // the tabs.
        assertTrue(setup instanceof NoClassV2Activity);
        assertEquals("尊敬的陈志刚老师，请您设置主授科目和班级。", text(setup, R.id.teacher_name));
        // The subject chips load asynchronously; clicking before they appear would find nothing.
        await(() -> byText(setup, "数学") != null);

        click(setup.findViewById(R.id.course));
        CourseView chinese = (CourseView) byText(setup, "语文");
        click(chinese);
        click(setup.findViewById(R.id.course));
        click(byText(setup, "数学"));
        assertTrue(!chinese.isChecked());            // at most one subject checked
        assertEquals("数学", text(setup, R.id.course));

        click(setup.findViewById(R.id.my_class));
        Intent picker = awaitStarted(setup);
        assertEquals(SelectClassActivity.class.getName(), picker.getComponent().getClassName());
        // Grade index 2, number 3: 三年级3班, code 3003.
        pickClass(setup, picker, 2, 3);
        assertEquals("三年级3班", text(setup, R.id.my_class));

        click(setup.findViewById(R.id.btn_login));
        Intent main = awaitStarted(setup);
        assertEquals(TabbedActivity.class.getName(), main.getComponent().getClassName());
        // Submitting saves the class locally, on the user info and on the server before the tabs
        // open.
        assertEquals(List.of("3003"), appClasses());
        assertEquals("3003", app().getUserInfo().getGradeclass());
        assertEquals(List.of("3003"), serverClasses("20002"));
        assertEquals("数学", serverSubject("20002"));
        TabbedActivity tab = open(main);
        await(() -> "三年级3班".equals(text(tab, R.id.tab_title)));
    }

    @Test
    public void setupWithoutSubjectOrClassSaysSoAndSendsNothing() {
        Activity setup = login("teacher2", "123456");
        await(() -> byText(setup, "数学") != null);
        click(setup.findViewById(R.id.btn_login));
        assertEquals("请先设置科目和班级", ShadowToast.getTextOfLatestToast());

        // A class number outside 1..classMax is refused by the picker, and cancelling leaves no class.
        click(setup.findViewById(R.id.my_class));
        Intent pickerIntent = awaitStarted(setup);
        SelectClassActivity picker = open(pickerIntent);
        click(byText(picker, "确定"));
        // Without turning the digit wheel the number is out of range, so OK is refused and the
        // picker stays open.
        assertEquals("班级范围在1~8之间", ShadowToast.getTextOfLatestToast());
        click(byText(picker, "取消"));
        shadowOf(setup).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        click(setup.findViewById(R.id.course));
        click(byText(setup, "英语"));
        // Clears the toast from the first refusal, so the next assertion can only pass on a fresh
        // toast.
        ShadowToast.reset();
        click(setup.findViewById(R.id.btn_login));
        assertEquals("请先设置科目和班级", ShadowToast.getTextOfLatestToast());
        // Nothing is started and the server still has no class or subject, so a subject alone is
        // not enough to submit.
        assertNull(shadowOf(setup).getNextStartedActivity());
        assertTrue(serverClasses("20002").isEmpty());
        assertTrue(API.getInstance().getCourses("20002").getSubjects().isEmpty());
    }

    @Test
    public void noSubjectsOfferedShowsNoClassScreenWhichReturnsToLogin() throws Exception {
        // With an empty subjects list, the login path opens NoClassActivity, whose button leads
        // back to LoginActivity.
        resetWith("{\"subjects\":[]}");
        Activity setup = login("teacher2", "123456");
        Activity noClass = open(awaitStarted(setup));
        assertTrue(noClass instanceof NoClassActivity);
        click(byText(noClass, "重新登录"));
        assertEquals(LoginActivity.class.getName(), awaitStarted(noClass).getComponent().getClassName());
    }

    /**
     * Set by openClassScreen: the tab activity and the intent it used to start ClassActivity,
     * needed to return ClassActivity's result later.
     */
    private TabbedActivity main;
    private Intent classIntent;

    /** Me tab → my_course_and_class → ClassActivity, once its classes are shown. */
    private ClassActivity openClassScreen() {
        TabbedActivity main = this.main = (TabbedActivity) login("teacher1", "123456");
        click(main.findViewById(R.id.bar_tab4));
        await(() -> main.findViewById(R.id.my_course_and_class) != null);
        click(main.findViewById(R.id.my_course_and_class));
        ClassActivity classes = open(classIntent = awaitStarted(main));
        await(() -> byText(classes, "三年级2班") != null && "数学".equals(text(classes, R.id.my_course)));
        return classes;
    }

    @Test
    public void classScreenChangesSubjectAddsAndDeletesClasses() {
        ClassActivity classes = openClassScreen();
        assertNotNull(byText(classes, "三年级1班"));

        click(classes.findViewById(R.id.my_course));
        click(byText(classes, "语文"));
        click(classes.findViewById(R.id.submit_course));
        await(() -> "语文".equals(text(classes, R.id.my_course)));
        assertEquals("语文", serverSubject("20001"));
        // Reopening the subject panel must show the saved subject ticked; the second submit closes
        // it without a change.
        click(classes.findViewById(R.id.my_course));                 // reopened, the new subject stays ticked
        assertTrue(find(classes.findViewById(R.id.course_select_pan), CourseView.class).stream()
                .filter(c -> c.getText().toString().equals("语文")).findFirst().get().isChecked());
        click(classes.findViewById(R.id.submit_course));

        click(byText(classes, "+ 添加班级"));
        Intent picker = awaitStarted(classes);
        assertEquals(SelectClassActivity.class.getName(), picker.getComponent().getClassName());
        // Grade index 3, number 5: 四年级5班, code 4005, added after the existing two.
        pickClass(classes, picker, 3, 5);
        await(() -> byText(classes, "四年级5班") != null);
        assertEquals(List.of("3001", "3002", "4005"), appClasses());
        assertEquals(List.of("3001", "3002", "4005"), serverClasses("20001"));

        // The delete control is found next to the class label, inside the label's parent row.
        View del = ((View) byText(classes, "三年级1班").getParent()).findViewById(R.id.class_del);
        click(del);
        Intent ask = awaitStarted(classes);
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(classes).receiveResult(ask, 2, null);
        await(() -> byText(classes, "三年级1班") == null);
        assertEquals(List.of("3002", "4005"), appClasses());
        assertEquals(List.of("3002", "4005"), serverClasses("20001"));

        click(byText(classes, "返回"));
        // Handing back ClassActivity's result makes the tab screen rebuild its class menu with the
        // added and removed classes.
        shadowOf(main).receiveResult(classIntent, shadowOf(classes).getResultCode(), null);
        View menu = main.findViewById(R.id.menu_class);
        assertNotNull(byText(menu, "四年级5班"));
        assertNull(byText(menu, "三年级1班"));
    }

    @Test
    public void addingAClassAlreadyHeldSaysSoAndChangesNothing() {
        ClassActivity classes = openClassScreen();
        click(byText(classes, "+ 添加班级"));
        // Grade index 2, number 1 is 3001, already held, so the server answers with the duplicate
        // toast and neither list changes.
        pickClass(classes, awaitStarted(classes), 2, 1);
        awaitToast("该班级已存在");
        assertEquals(List.of("3001", "3002"), serverClasses("20001"));
        assertEquals(List.of("3001", "3002"), appClasses());
    }
}
