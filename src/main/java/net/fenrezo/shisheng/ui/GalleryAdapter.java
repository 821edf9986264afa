/*
 * Supplies the pages of a Gallery that shows a list of ImageHelper images, building a new view for
 * every position instead of reusing convertView. For each position it first tries a bitmap stored
 * in bitmaps, then the full image from the galleryGetImage callback. When that callback yields
 * nothing, it inflates a placeholder layout that shows the small image from galleryGetSmallImage.
 * With no galleryGetImage callback set, it loads the file at the helper's path. Each view it
 * builds is recorded in images under its position, replacing any earlier view there.
 */
package net.fenrezo.shisheng.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.messages.ImageHelper;
import net.fenrezo.shisheng.utils.ImageUtils;

public class GalleryAdapter extends BaseAdapter {

    private Context context = null;
    private GalleryGetImage galleryGetImage;
    private GalleryGetImage galleryGetSmallImage;
    /**
     * Last view built for each position.
     */
    private HashMap<Integer, View> images = new HashMap<Integer, View>();

    private ArrayList<ImageHelper> helpTopicImage = new ArrayList<ImageHelper>();

    /**
     * Bitmaps that getView uses ahead of every other image source.
     */
    private HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

    public GalleryAdapter(Context context, ArrayList<ImageHelper> listImages) {
        this.context = context;
        this.helpTopicImage = listImages;
    }

    @Override
    public int getCount() {
        return helpTopicImage.size();
    }

    @Override
    public Object getItem(int position) {
        // The position itself serves as the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (bitmaps.get(position) != null) {
            view = new MyImageView(context);
            view.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((MyImageView) view).setImageBitmap(bitmaps.get(position));
        } else {
            ImageHelper info = helpTopicImage.get(position);
            // Stamps the position on the helper before it is handed to the callbacks.
            info.setPostion(position);
            if (galleryGetImage != null) {
                Bitmap bitmap = galleryGetImage.getImage(info);
                if (bitmap != null) {
                    view = new MyImageView(context);
                    view.setLayoutParams(new Gallery.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    ((MyImageView) view).setImageBitmap(bitmap);
                } else {
                    // Placeholder page shown while no full image is available; its small ImageView
                    // gets the thumbnail if the second callback has one.
                    view = LayoutInflater.from(context).inflate(
                            R.layout.item_image, null);
                    view.setLayoutParams(new Gallery.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    if (galleryGetSmallImage != null) {
                        bitmap = galleryGetSmallImage.getImage(info);
                        if (bitmap != null) {
                            ((ImageView) view.findViewById(R.id.small))
                                    .setImageBitmap(bitmap);
                        }
                    }
                }
            } else {
                view = new MyImageView(context);
                view.setLayoutParams(new Gallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // With no callback set, the image is read from the helper's local path, passing
                // -1, -1 as sizes; if that fails, the page stays empty.
                Bitmap bitmap = ImageUtils.getLocalImage(info.getPath(), -1, -1);
                if (bitmap != null) {
                    ((MyImageView) view).setImageBitmap(bitmap);
                }
            }

        }
        if (images.containsKey(position)) {
            images.remove(position);
        }
        images.put(position, view);
        return view;
    }

    public void setGalleryGetImage(GalleryGetImage galleryGetImage) {
        this.galleryGetImage = galleryGetImage;
    }

    public void setGalleryGetSmallImage(GalleryGetImage galleryGetSmallImage) {
        this.galleryGetSmallImage = galleryGetSmallImage;
    }

    /**
     * Returns a ready bitmap for an image, or null when none is available yet; a null from the
     * full-image callback sends getView to the placeholder.
     */
    public interface GalleryGetImage {
        Bitmap getImage(ImageHelper info);

    }
}
