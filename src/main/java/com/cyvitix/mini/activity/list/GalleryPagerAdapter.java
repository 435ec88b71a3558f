/*
 * Supplies a ViewPager with one page per image URL: each page is inflated from a layout, its
 * WebImageView is given a loading placeholder and the URL, and the page is then added to the
 * container. Tapping a page asks the host to toggle its action bar when the context is a
 * GalleryActivity.
 */
package com.cyvitix.mini.activity.list;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvitix.mini.R;
import com.cyvitix.mini.activity.GalleryActivity;
import com.cyvitix.mini.view.WebImageView;

public final class GalleryPagerAdapter extends PagerAdapter {
    private final Context        context;
    private final LayoutInflater inflater;
    private final String[]       urls;

    public GalleryPagerAdapter(Context context, String[] imageUrls) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.urls = imageUrls;
    }

    @Override
    public final int getCount() {
        return this.urls.length;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View gallery = inflater.inflate(R.layout.pager_gallery_item, null);
        LinearLayout imageLayout = (LinearLayout) gallery.findViewById(R.id.image_layout);
        WebImageView image = (WebImageView) gallery.findViewById(R.id.gallery_image);
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Any other kind of context leaves the tap without effect.
                if (context instanceof GalleryActivity) {
                    ((GalleryActivity) context).toggleActionBar();
                }
            }
        });
        image.setDefaultImageId(R.drawable.loading_gray);
        // position indexes urls directly, so it runs from 0 to getCount() minus one.
        image.setUri(urls[position]);
        image.show(context);

        // The size is given because the page was inflated without a parent and lost its XML
        // layout params.
        container.addView(gallery, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The page View itself is the key object, which destroyItem casts back to a View to remove
        // and isViewFromObject matches by equality.
        return gallery;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object obj) {
        ((ViewPager) container).removeView((View) obj);
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }

}
