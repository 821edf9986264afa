package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Checkable subject tile. It stays invisible until setData fills it, so the unused slots of a
 * row of three show nothing; every check change is reported to the listener.
 */
public class CourseView extends CheckBox implements CompoundButton.OnCheckedChangeListener {

    private String courseId = "";
    private OnCourseListener listener;

    public CourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public void setData(String courseId, String name, OnCourseListener listener) {
        this.courseId = courseId;
        this.listener = listener;
        setText(name);
        setOnCheckedChangeListener(this);
        setVisibility(VISIBLE);
    }

    public String getCourseId() {
        return courseId;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null)
            listener.onCheckedChanged(this, isChecked);
    }

    public interface OnCourseListener {
        void onCheckedChanged(CourseView view, boolean isChecked);
    }
}
