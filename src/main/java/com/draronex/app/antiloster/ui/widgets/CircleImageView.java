package com.draronex.app.antiloster.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
 * It draws the bitmap of a BitmapDrawable, the kind of drawable all of them hand it.
 */
public class CircleImageView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    // The bitmap being drawn and its shader
    private Bitmap mBitmap;
    private BitmapShader mShader;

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
        // Only a BitmapDrawable is drawn, and super.onDraw is never called. Any other drawable, or
        // an empty content box, leaves the view blank.
        if (!(drawable instanceof BitmapDrawable) || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null) {
            return;
        }
        // The shader is built again only when a different Bitmap object appears. CLAMP repeats the
        // edge pixels wherever the bitmap does not reach.
        if (bitmap != mBitmap) {
            mBitmap = bitmap;
            mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapPaint.setShader(mShader);
        }
        // The circle fits the shorter side of the padded box and is centred in it. For example, a
        // 100x80 box gives radius 40.
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // Centre crop: the bitmap is scaled just to cover the circle
        float scale = Math.max(2 * radius / mBitmap.getWidth(), 2 * radius / mBitmap.getHeight());
        // Example: a 200x100 bitmap with radius 40 gives scale = max(80/200, 80/100) = 0.8. The
        // bitmap becomes 160x80, which covers the 80x80 circle.
        mShaderMatrix.setScale(scale, scale);
        // Centres the scaled bitmap on the circle. In the example above it starts at cx - 80, cy -
        // 40.
        mShaderMatrix.postTranslate(cx - mBitmap.getWidth() * scale / 2f, cy - mBitmap.getHeight() * scale / 2f);
        mShader.setLocalMatrix(mShaderMatrix);
        canvas.drawCircle(cx, cy, radius, mBitmapPaint);
    }
}
