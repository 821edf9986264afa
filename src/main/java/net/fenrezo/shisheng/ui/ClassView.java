/*
 * Class picker row: create inflates item_class_select, whose root must be a ClassView, then
 * setData binds the id and name. setData calls init, so children are looked up and listeners wired
 * only after inflation; calling setCheck before setData fails on a null checkbox. Tapping the row
 * toggles the checkbox, and each real change of checked state is reported to the ClassViewListener
 * with this view.
 */
package net.fenrezo.shisheng.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.shisheng.R;

public class ClassView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    TextView class_name;
    CheckBox chk;
    String classid = "";
    ClassViewListener listener = null;

    public static ClassView create(Context c, String classid, String classname) {
        // Inflated with a null parent, so layout params from the XML root are not applied until
        // the caller adds the view to a container.
        ClassView v = (ClassView) LayoutInflater.from(c).inflate(R.layout.item_class_select, null);
        v.setData(classid, classname);
        return v;
    }

    public ClassView(Context context) {
        this(context, null);
    }

    public ClassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClassView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    protected void init() {
        class_name = (TextView) findViewById(R.id.class_name);
        chk = (CheckBox) findViewById(R.id.class_chk);
        setOnClickListener(this);
        chk.setOnCheckedChangeListener(this);
    }

    public void setData(String classid, String classname) {
        init();
        class_name.setText(classname);
        this.classid = classid;
    }

    public String getClassid() {
        return classid;
    }

    @Override
    public void onClick(View v) {
        // Toggling goes through setChecked, so onCheckedChanged fires and the listener sees a row
        // tap as a check change.
        chk.setChecked(!chk.isChecked());
    }

    public void setListener(ClassViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            listener.OnCheckChanged(ClassView.this, isChecked);
        }
    }

    /**
     * CompoundButton notifies only when the state actually changes, so setting the current value
     * produces no callback.
     */
    public void setCheck(boolean isCheck) {
        chk.setChecked(isCheck);
    }

    public interface ClassViewListener {
        void OnCheckChanged(ClassView v, boolean isCheck);
    }


}
