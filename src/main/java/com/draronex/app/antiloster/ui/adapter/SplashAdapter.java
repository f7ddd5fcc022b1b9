/*
 * Pages through a fixed array of drawable resource ids, showing one ImageView per page.
 */
package com.draronex.app.antiloster.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SplashAdapter extends PagerAdapter {
    int[] guides;

    public SplashAdapter(int[] guides) {
        this.guides = guides;
    }

    @Override
    public int getCount() {
        return guides.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    /**
     * The ImageView itself is returned as the page key. That is why isViewFromObject compares by
     * identity and destroyItem casts the key back to a View to remove it.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // FIT_XY stretches the image to fill the view and does not keep its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(guides[position]);
        container.addView(imageView);
        return imageView;
    }
}
