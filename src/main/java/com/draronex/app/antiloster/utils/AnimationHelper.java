package com.draronex.app.antiloster.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The "playing" animation of a voice bubble's icon.
 * <p>
 * The icon the ImageView shows (a speaker with sound waves) is revealed in three steps from the
 * speaker side and repeated: from the left edge for a received message ("left"), from the right
 * edge for a sent one ("right"). Stopping puts the still icon back.
 * Usage: {@code getInstance(ctx).setDirection(d).setImg(iv).setAnimation().startAnim()}, later
 * {@code stopAnim()}.
 */
public class AnimationHelper {

    private static final String DIRECTION_RIGHT = "right";

    private static final int FRAMES = 3;
    /**
     * Three frames of 300 ms each, so one pass takes 900 ms.
     */
    private static final int FRAME_DURATION = 300;

    private final Context mContext;
    private String mDirection;
    private ImageView mImg;
    /** The still icon shown before the animation. */
    private Drawable mIcon;
    private AnimationDrawable mAnimation;

    private AnimationHelper(Context context) {
        mContext = context;
    }

    /**
     * A new helper for one animation.
     */
    public static AnimationHelper getInstance(Context context) {
        // Each call gives a new helper, so each bubble keeps its own animation and still icon.
        return new AnimationHelper(context);
    }

    /**
     * "left" (received, the default, also for null) or "right" (sent).
     */
    public AnimationHelper setDirection(String direction) {
        mDirection = direction;
        return this;
    }

    /**
     * The ImageView to animate; its current image is the still icon.
     */
    public AnimationHelper setImg(ImageView img) {
        mImg = img;
        // The still icon is captured here. So setImg must come before setAnimation, and
        // setDirection must too.
        mIcon = img.getDrawable();
        return this;
    }

    /**
     * Makes the frame animation from the icon and puts it into the ImageView. Without an icon
     * nothing changes.
     */
    public AnimationHelper setAnimation() {
        if (mIcon == null) {
            return this;
        }
        // Uses the icon's intrinsic size first, otherwise the view's size. Before layout the
        // view's size is 0, and then no animation is made.
        int width = mIcon.getIntrinsicWidth() > 0 ? mIcon.getIntrinsicWidth() : mImg.getWidth();
        int height = mIcon.getIntrinsicHeight() > 0 ? mIcon.getIntrinsicHeight() : mImg.getHeight();
        if (width <= 0 || height <= 0) {
            return this;
        }
        boolean fromRight = DIRECTION_RIGHT.equals(mDirection);
        // A mutated copy is drawn, so that setBounds does not change the icon that stopAnim puts
        // back. Without a constant state, the icon itself is used.
        Drawable icon = mIcon.getConstantState() != null
                ? mIcon.getConstantState().newDrawable(mContext.getResources()).mutate() : mIcon;
        icon.setBounds(0, 0, width, height);

        mAnimation = new AnimationDrawable();
        for (int frame = 1; frame <= FRAMES; frame++) {
            // For example, an icon 60 px wide shows 20, 40 and then 60 px.
            int shown = width * frame / FRAMES;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // 只画出从喇叭一侧开始的部分
            if (fromRight) {
                canvas.clipRect(width - shown, 0, width, height);
            } else {
                canvas.clipRect(0, 0, shown, height);
            }
            icon.draw(canvas);
            mAnimation.addFrame(new BitmapDrawable(mContext.getResources(), bitmap), FRAME_DURATION);
        }
        // Repeats until stopAnim is called.
        mAnimation.setOneShot(false);
        mImg.setImageDrawable(mAnimation);
        return this;
    }

    public AnimationHelper startAnim() {
        if (mAnimation != null) {
            mAnimation.start();
        }
        return this;
    }

    /**
     * Stops the animation and shows the still icon again.
     */
    public void stopAnim() {
        if (mAnimation != null) {
            mAnimation.stop();
            // After stopping, startAnim does nothing until setAnimation runs again.
            mAnimation = null;
            mImg.setImageDrawable(mIcon);
        }
    }
}
