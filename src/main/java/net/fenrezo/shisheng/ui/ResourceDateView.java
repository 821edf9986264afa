/*
 * Groups the ResourceView rows of one day under a header showing the day and month, with a delete
 * control. setData binds the header and empties the item container. addResourceView inserts rows
 * newest first, with separators between neighbours, and records each FileCache. Clicks are relayed
 * to ResourceDateViewListener with this group attached. removeResourceView takes out a row and one
 * separator, and detaches the group once it is empty.
 */
package net.fenrezo.shisheng.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.FileCache;

public class ResourceDateView extends RelativeLayout implements ResourceView.ResourceViewListener, View.OnClickListener {

    public static ResourceDateView create(Context context, int year, int month, int date) {
        ResourceDateView resourceDateView = (ResourceDateView) LayoutInflater.from(context).inflate(R.layout.item_resource_date_new, null);
        resourceDateView.setData(year, month, date);
        return resourceDateView;
    }

    List<FileCache> fileCaches = new LinkedList<>();

    public ResourceDateView(Context context) {
        this(context, null);
    }

    public ResourceDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResourceDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ResourceDateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    //region 变量定义

    TextView month, date, del;
    LinearLayout items;

    int _year, _month, _date;

    //endregion

    protected void init() {
        // Children are taken by index, so the layout must order them as the date text, the month
        // text, the item container and then the delete control.
        month = (TextView) getChildAt(1);
        date = (TextView) getChildAt(0);
        del = (TextView) getChildAt(3);
        items = (LinearLayout) getChildAt(2);
        items.removeAllViews();
        del.setOnClickListener(this);
    }

    /**
     * 设置数据
     *
     * @param month 月份
     * @param date  日期
     */
    public void setData(int year, int month, int date) {
        _year = year;
        _month = month;
        _date = date;
        init();
        this.month.setText(month + "月");
        this.date.setText(date + "");
    }

    public int getDate() {
        // Packs the day as year·10000 + month·100 + day, so numeric order follows calendar order
        // while month and day stay below 100. ResourceView.getDate uses the same packing, so the
        // two values can be compared.
        return _year * 10000 + _month * 100 + _date;
    }

    public LinearLayout getItems() {
        return items;
    }

    public List<FileCache> getFileCaches() {
        return fileCaches;
    }

    /**
     * 向视图添加 资源视图
     */
    public void addResourceView(FileCache resourceInfo, int position) {

        ResourceView resourceView = ResourceView.create(getContext(), resourceInfo);

        // This is computed before the insert, which changes the count. An appended row gets its
        // separator at its old index, before it, so [A] becomes [A, line, B]. A row inserted at 0
        // gets it after, so [A] becomes [B, line, A].
        boolean atEnd = position >= items.getChildCount();

        items.addView(resourceView, position);

        if (items.getChildCount() > 1) {
            items.addView(LayoutInflater.from(getContext()).inflate(R.layout.item_resource_line, null), atEnd ? position : position + 1);
        }

        fileCaches.add(resourceInfo);

        resourceView.setListener(this);

    }

    /**
     * 添加 资源视图
     */
    public void addResourceView(FileCache resourceInfo) {
        int position = items.getChildCount();
        // Picks the first row with an older time, so rows stay newest first and equal times go
        // after the existing ones. With children R30, line and R20, a new 25 lands at index 2,
        // giving R30, line, R25, line, R20.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i).getClass() == ResourceView.class && resourceInfo.getTimeInt() > ((ResourceView) items.getChildAt(i)).getResourceInfo().getTimeInt()) {
                position = i;
                break;
            }
        }
        addResourceView(resourceInfo, position);
    }

    //region 监听器

    ResourceDateViewListener listener;

    public void setListener(ResourceDateViewListener listener) {
        this.listener = listener;
    }

    public void removeResourceView(ResourceView resourceView) {

        View line = null;
        boolean reach = false;

        // Keeps the latest separator seen and stops once the row has been passed and a separator
        // is known. That is the separator before the row, or the one after it when the row comes
        // first.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i).getClass() == RelativeLayout.class) {
                line = items.getChildAt(i);
            } else if (items.getChildAt(i) == resourceView) {
                reach = true;
            }
            if (reach && line != null) break;
        }

        items.removeView(resourceView);

        fileCaches.remove(resourceView.getResourceInfo());

        if (line != null) items.removeView(line);

        // The parent must be a LinearLayout for this cast.
        if (items.getChildCount() == 0) {
            ((LinearLayout) getParent()).removeView(this);
        }

    }

    @Override
    public void onResourceViewClick(ResourceView resourceView) {
        if (listener != null) {
            listener.onResourceViewClick(this, resourceView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == del) {
            if (listener != null) listener.onResourceDateViewDelClick(this);
        }
    }

    public interface ResourceDateViewListener {
        void onResourceViewClick(ResourceDateView resourceDateView, ResourceView resourceView);

        void onResourceDateViewDelClick(ResourceDateView resourceDateView);
    }

    //endregion
}
