package com.draronex.app.antiloster.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * <pre>
 *     desc  : 圆形头像
 * </pre>
 * An ImageView that draws its image as a circle: the image is scaled to cover the circle and
 * centred (centre crop, whatever the scale type), and the corners outside the circle stay
 * transparent. Used for avatars in layouts and filled by Picasso, CombineBitmap or
 * setImageResource like any ImageView.
 * <p>
 * A BitmapDrawable is drawn from its bitmap directly; any other drawable (a colour, a shape) is
 * first drawn into a bitmap of the view's size, made again when the drawable or the size changes.
 */
public class CircleImageView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    // 正在绘制的 drawable、由它得到的位图和着色器 (drawable being drawn, its bitmap and shader)
    private Drawable mShownDrawable;
    private Bitmap mBitmap;
    private BitmapShader mShader;
    // 非位图 drawable 被画成的位图是否归本 View 所有 (true when mBitmap was drawn here, not borrowed)
    private boolean mOwnBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        Drawable drawable = getDrawable();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        if (!prepareBitmap(drawable, width, height)) {
            return;
        }
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // 居中裁剪：位图缩放到刚好盖住圆 (centre crop: the bitmap is scaled just to cover the circle)
        float scale = Math.max(2 * radius / mBitmap.getWidth(), 2 * radius / mBitmap.getHeight());
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(cx - mBitmap.getWidth() * scale / 2f, cy - mBitmap.getHeight() * scale / 2f);
        mShader.setLocalMatrix(mShaderMatrix);
        canvas.drawCircle(cx, cy, radius, mBitmapPaint);
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable dr) {
        // 非位图 drawable 变化了 (如动画帧)，下次绘制时重画它的位图
        // (a non-bitmap drawable changed, e.g. an animation frame: draw its bitmap again next time)
        if (dr == mShownDrawable && mOwnBitmap) {
            mShownDrawable = null;
        }
        super.invalidateDrawable(dr);
    }

    /**
     * Makes mBitmap and mShader match the drawable (and, for a drawable that is not a bitmap, the
     * content size). Returns false if there is nothing to draw.
     */
    private boolean prepareBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap;
        boolean own;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            own = false;
        } else if (drawable == mShownDrawable && mOwnBitmap && mBitmap != null
                && mBitmap.getWidth() == width && mBitmap.getHeight() == height) {
            bitmap = mBitmap;
            own = true;
        } else {
            bitmap = drawToBitmap(drawable, width, height);
            own = true;
        }
        if (bitmap != mBitmap) {
            if (mOwnBitmap && mBitmap != null) {
                mBitmap.recycle();
            }
            mBitmap = bitmap;
            mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapPaint.setShader(mShader);
        }
        mShownDrawable = drawable;
        mOwnBitmap = own;
        return mBitmap != null;
    }

    /**
     * Draws the drawable into a new bitmap of the content size, keeping the bounds that ImageView
     * gave it.
     */
    private static Bitmap drawToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }
}
