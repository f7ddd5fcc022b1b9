package com.othershe.combinebitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.othershe.combinebitmap.layout.WechatLayoutManager;
import com.squareup.picasso.Picasso;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of CombineBitmap (com.othershe.combinebitmap): called members only.
 * <p>
 * Builds a group avatar: each url is loaded with Picasso on a background thread (an empty url or
 * a failed load gives the placeholder), the images are composed by the layout manager on one
 * bitmap, and the bitmap is set into the ImageView on the main thread.
 */
public class CombineBitmap {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The last build for each ImageView; an older build finishing later is dropped. */
    private static final Map<ImageView, Builder> LATEST = new WeakHashMap<>();

    public static Builder init(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private WechatLayoutManager mLayoutManager;
        private int mSize;
        private int mGap;
        private int mGapColor;
        private int mPlaceholder;
        private String[] mUrls;
        private ImageView mImageView;

        private Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder setLayoutManager(WechatLayoutManager layoutManager) {
            mLayoutManager = layoutManager;
            return this;
        }

        /** Edge of the combined image in px. */
        public Builder setSize(int size) {
            mSize = size;
            return this;
        }

        /** Gap between the images in px. */
        public Builder setGap(int gap) {
            mGap = gap;
            return this;
        }

        public Builder setGapColor(int gapColor) {
            mGapColor = gapColor;
            return this;
        }

        /** Drawn in place of an empty url or an image that fails to load. */
        public Builder setPlaceholder(@DrawableRes int placeholder) {
            mPlaceholder = placeholder;
            return this;
        }

        /** At most nine are used. */
        public Builder setUrls(String... urls) {
            mUrls = urls;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            mImageView = imageView;
            return this;
        }

        public void build() {
            final ImageView imageView = mImageView;
            final String[] urls = mUrls;
            LATEST.put(imageView, this);
            EXECUTOR.execute(() -> {
                int count = Math.min(urls.length, 9);
                int cell = mLayoutManager.cellSize(mSize, mGap, count);
                Bitmap[] bitmaps = new Bitmap[count];
                for (int i = 0; i < count; i++) {
                    bitmaps[i] = load(urls[i], cell);
                }
                final Bitmap combined = mLayoutManager.combineBitmap(mSize, mGap, mGapColor, bitmaps);
                MAIN.post(() -> {
                    if (LATEST.get(imageView) == this) {
                        LATEST.remove(imageView);
                        imageView.setImageBitmap(combined);
                    }
                });
            });
        }

        /**
         * 加载一张图片（后台线程），失败时返回占位图
         */
        private Bitmap load(String url, int cell) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    // The library loads urls through its own memory and disk cache; this stub
                    // loads them with Picasso instead.
                    return Picasso.get().load(url).resize(cell, cell).centerCrop().get();
                } catch (Exception e) {
                    // falls through to the placeholder
                }
            }
            return placeholder(cell);
        }

        private Bitmap placeholder(int cell) {
            Drawable drawable = ContextCompat.getDrawable(mContext, mPlaceholder);
            Bitmap bitmap = Bitmap.createBitmap(cell, cell, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, cell, cell);
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
