/*
 * Backs a list of image URLs with rows that each hold one WebImageView. Recycled rows keep that
 * view in a holder stored as the row's tag, so findViewById runs only when a row is first
 * inflated. Every row's image is given the full width and the height in heights[1].
 */
package com.cyvitix.mini.activity.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.cyvitix.mini.R;
import com.cyvitix.mini.view.WebImageView;

import java.util.List;

public final class ImageListAdapter extends ArrayAdapter<String> {

    private final int     layoutId;
    /**
     * Only index 1 is read, so the array needs at least two elements; that value becomes the pixel
     * height of every row's image.
     */
    private final int[]   heights;

    public ImageListAdapter(Context context, List<String> imageUrls, int[] heights) {
        super(context, R.layout.image_list_item, imageUrls);
        this.layoutId = R.layout.image_list_item;
        this.heights = heights;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        if (convertView == null) {
            holder = new ImageViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, null);
            holder.image = (WebImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        // Set on every call, recycled rows included, so each row ends up with the same height
        // whatever it showed before.
        holder.image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, heights[1]));
        holder.image.setUri(getItem(position));
        holder.image.show();

        return convertView;
    }

    static final class ImageViewHolder {
        WebImageView image;
    }
}
