/*
 * Shows one grade as a name label above a container of ClassView rows, each with its own check
 * state. create inflates the layout, whose root must be a GradeView for the cast, and calls
 * setData. addClass then appends ClassView children to the container and registers this view as
 * each child's listener. Check changes from any child are passed up through GradeViewListener with
 * this grade attached, so one listener can tell both which grade and which class changed.
 * select_All pushes a single check state down to every ClassView child.
 */
package net.fenrezo.shisheng.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.shisheng.R;

public class GradeView extends LinearLayout implements ClassView.ClassViewListener {

    public static GradeView create(Context context, String gradeid, String gradename) {
        GradeView gradeView = (GradeView) LayoutInflater.from(context).inflate(R.layout.item_grade_select, null);
        gradeView.setData(gradeid, gradename);
        return gradeView;
    }

    //region 变量定义

    LinearLayout classes;
    TextView grade_name;

    String gradeid;

    //endregion

    public GradeView(Context context) {
        this(context, null);
    }

    public GradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public GradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GradeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Looks up the two children by id. setData and addClass both call it first, so the fields are
     * filled before use whichever of them runs first.
     */
    protected void init() {
        classes = (LinearLayout) findViewById(R.id.classes);
        grade_name = (TextView) findViewById(R.id.grade_name);
    }

    public String getGradeid() {
        return gradeid;
    }

    public void setData(String gradeid, String gradename) {
        init();
        this.gradeid = gradeid;
        grade_name.setText(gradename);
    }

    /**
     * 添加 班级视图
     *
     * @param classid   班级id
     * @param classname 班级名称
     */
    public void addClass(String classid, String classname) {
        init();
        ClassView classView = ClassView.create(getContext(), classid, classname);
        classes.addView(classView);
        classView.setListener(this);
    }

    /**
     * 全选或全不选
     *
     * @param check true选 false不选
     */
    public void select_All(boolean check) {
        // Compares the exact class, so other children, and any subclass of ClassView, are skipped.
        for (int i = 0; i < classes.getChildCount(); i++) {
            if (classes.getChildAt(i).getClass() == ClassView.class) ((ClassView) classes.getChildAt(i)).setCheck(check);
        }
    }


    //region 监听器

    GradeViewListener listener;

    public void setListener(GradeViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void OnCheckChanged(ClassView classView, boolean chk) {
        // With no listener set, the change is dropped.
        if (listener != null) {
            listener.OnClassViewCheckChanged(this, classView, chk);
        }
    }

    public interface GradeViewListener {
        void OnClassViewCheckChanged(GradeView gradeView, ClassView classView, boolean chk);
    }

    //endregion
}
