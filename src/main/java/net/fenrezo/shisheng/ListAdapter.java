/*
 * Adapter that shows cached file entries as list rows, recycling row views through ViewHolder
 * tags. Each row shows day, month, name and unit name, plus a thumbnail chosen by the entry's
 * preview kind, and hides the date when the previous entry falls on the same day.
 */
package net.fenrezo.shisheng;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import net.fenrezo.shisheng.model.FileCache;
import net.fenrezo.shisheng.utils.ImageUtils;

public class ListAdapter extends BaseAdapter {
    private List<FileCache> fileCaches = new LinkedList<FileCache>();
    private Activity activity;

    public ListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show until the next call, then refreshes the view.
     */
    public void setFileCaches(List<FileCache> fileCaches) {
        this.fileCaches.clear();
        for (FileCache f : fileCaches) {
            this.fileCaches.add(f);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify the view, so the change appears only after a later notifying call.
     */
    public void removeAll() {
        fileCaches.clear();
    }

    public void addFile(FileCache fileCache) {
        fileCaches.add(fileCache);
        notifyDataSetChanged();
    }

    public void removeFile(FileCache fileCache) {
        fileCaches.remove(fileCache);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fileCaches.size();
    }

    @Override
    public Object getItem(int position) {
        return fileCaches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views cached in the tag; a recycled row reuses them,
        // so every field below must be set again for each position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_resource_moveable, null);
            holder.dd = (TextView) convertView.findViewById(R.id.resource_dd);
            holder.mm = (TextView) convertView.findViewById(R.id.resource_mm);
            holder.name = (TextView) convertView.findViewById(R.id.r_name);
            holder.unit = (TextView) convertView.findViewById(R.id.r_unit);
            holder.img = (ImageView) convertView.findViewById(R.id.r_img);
            holder.fg = (ImageView) convertView.findViewById(R.id.r_video_fg);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.dd.setText(fileCaches.get(position).getDay());
        holder.mm.setText(fileCaches.get(position).getMoth() + "月");
        holder.name.setText(fileCaches.get(position).getName());
        holder.unit.setText(fileCaches.get(position).getAname());
        // pic uses a 140 by 140 image thumbnail and video a video thumbnail, each rotated by the
        // degree read from the file, with the overlay shown only for video; any other kind gets
        // the audio icon, and a null preview throws here.
        if (fileCaches.get(position).getPreview().equals("pic")) {
            holder.fg.setVisibility(View.GONE);
            holder.img.setImageBitmap(ImageUtils.getRotateBitmap(ImageUtils.getImageThumbnail(fileCaches.get(position).getPath(),
                            140, 140),
                    ImageUtils.readPictureDegree(fileCaches.get(position).getPath())));
        } else if (fileCaches.get(position).getPreview().equals("video")) {
            holder.img.setImageBitmap(ImageUtils.getRotateBitmap(ImageUtils.getVideoThumbnail(fileCaches.get(position).getPath(),
                            140, 140, 3), ImageUtils.readPictureDegree(fileCaches.get(position).getPath())));
            holder.fg.setVisibility(View.VISIBLE);
        } else {
            holder.fg.setVisibility(View.GONE);
            holder.img.setImageResource(R.drawable.ic_audio_resource);
        }
        // 与上一项同一天时隐藏日期
        if (position > 0) {
            FileCache lastFileCache = fileCaches.get(position - 1);
            // The previous time up to its first space is taken as the day prefix; a time without a
            // space makes indexOf give -1 and substring throw.
            if (fileCaches.get(position).getTime().startsWith(lastFileCache.getTime().substring(0, lastFileCache.getTime().indexOf(" ")))) {
                // INVISIBLE keeps the date's space, so rows stay aligned.
                holder.dd.setVisibility(View.INVISIBLE);
                holder.mm.setVisibility(View.INVISIBLE);
            } else {
                holder.dd.setVisibility(View.VISIBLE);
                holder.mm.setVisibility(View.VISIBLE);
            }
        } else {
            holder.dd.setVisibility(View.VISIBLE);
            holder.mm.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView dd;
        TextView mm;
        TextView name;
        TextView unit;
        ImageView img;
        ImageView fg;
    }
}
