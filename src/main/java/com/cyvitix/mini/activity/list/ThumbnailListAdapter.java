/*
 * Backs a list of image URLs with rows that place a WebImageView and a plain ImageView in a
 * FrameLayout, both sized to the full width and the height in heights[1]. Recycled rows keep their
 * two views in a holder stored as the row's tag, so lookups happen only on first inflation. Only
 * the WebImageView receives the row's URL; the ImageView is only resized.
 */
package com.cyvitix.mini.activity.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvitix.mini.R;
import com.cyvitix.mini.view.WebImageView;

import java.util.List;

public final class ThumbnailListAdapter extends ArrayAdapter<String> {

    private final int   layoutId;
    /**
     * Only index 1 is read, so at least two elements are required.
     */
    private final int[] heights;

    public ThumbnailListAdapter(Context context, List<String> imageUrls, int[] heights) {
        super(context, R.layout.thumbnail_list_item, imageUrls);
        this.layoutId = R.layout.thumbnail_list_item;
        this.heights = heights;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ThumbnailViewHolder holder;
        if (convertView == null) {
            holder = new ThumbnailViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, null);
            holder.image = (WebImageView) convertView.findViewById(R.id.thumbnail_image);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            convertView.setTag(holder);
        } else {
            holder = (ThumbnailViewHolder) convertView.getTag();
        }

        holder.image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, heights[1]));
        holder.image.setUri(getItem(position));
        holder.image.show();

        // Given the same width and height as the image, so the two views cover the same area.
        holder.thumbnail.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, heights[1]));

        return convertView;
    }

    static final class ThumbnailViewHolder {
        WebImageView image;
        ImageView    thumbnail;
    }

}
