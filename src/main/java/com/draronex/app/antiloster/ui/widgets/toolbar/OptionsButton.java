package com.draronex.app.antiloster.ui.widgets.toolbar;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;

/**
 * <pre>
 *     desc  : 标题栏按钮
 * </pre>
 * A button of the page toolbar, added with {@link ToolBarOptions#addOptionsButton(OptionsButton)}
 * and drawn by {@link com.draronex.app.antiloster.utils.ToolbarUtil}. What it is follows from what is
 * set on it:
 * <ul>
 *     <li>{@link #navigateString(String)}: a text button in the left (navigate) slot, e.g. "取消";</li>
 *     <li>{@link #rightString(String)}: a text button at the right, e.g. "完成";</li>
 *     <li>{@link #iconId(int)}: an icon button at the right.</li>
 * </ul>
 * Colours are resolved colour values; text sizes are in sp (14 when not set); a text colour not set
 * is white. A tap calls {@link #onClick(Context, View, String)} with the tapped view and its text
 * (null for an icon).
 */
public abstract class OptionsButton {

    /**
     * Text size in sp, used for either slot when no size is set.
     */
    private static final int DEFAULT_TEXT_SIZE = 14;

    /**
     * 0 until iconId is called.
     */
    @DrawableRes
    private int iconId;

    private String rightString;
    /**
     * Boxed, so that "not set" (null) can be told apart from every colour value, including 0.
     */
    private Integer rightColor;
    private int rightTextSize = DEFAULT_TEXT_SIZE;

    private String navigateString;
    private Integer navigateColor;
    private int navigateTextSize = DEFAULT_TEXT_SIZE;

    public OptionsButton() {
    }

    /**
     * The button was tapped.
     *
     * @param context the toolbar's context
     * @param view    the tapped view (TextView or ImageView)
     * @param label   the button's text, null for an icon button
     */
    public abstract void onClick(Context context, View view, String label);

    /**
     * Setters return this so a button can be set up in one chain, e.g.
     * rightString("完成").rightColor(c).
     */
    public OptionsButton iconId(@DrawableRes int iconId) {
        this.iconId = iconId;
        return this;
    }

    public OptionsButton rightString(String rightString) {
        this.rightString = rightString;
        return this;
    }

    public OptionsButton rightColor(@ColorInt int rightColor) {
        this.rightColor = rightColor;
        return this;
    }

    /**
     * Taken as is, with no range check.
     */
    public OptionsButton rightTextSize(int sp) {
        this.rightTextSize = sp;
        return this;
    }

    public OptionsButton navigateString(String navigateString) {
        this.navigateString = navigateString;
        return this;
    }

    public OptionsButton navigateColor(@ColorInt int navigateColor) {
        this.navigateColor = navigateColor;
        return this;
    }

    public OptionsButton navigateTextSize(int sp) {
        this.navigateTextSize = sp;
        return this;
    }

    // ---- read by ToolbarUtil ----

    public int getIconId() {
        return iconId;
    }

    public String getRightString() {
        return rightString;
    }

    /**
     * @return the right text colour, or null when none was set
     */
    public Integer getRightColor() {
        return rightColor;
    }

    public int getRightTextSize() {
        return rightTextSize;
    }

    public String getNavigateString() {
        return navigateString;
    }

    /**
     * @return the left text colour, or null when none was set
     */
    public Integer getNavigateColor() {
        return navigateColor;
    }

    public int getNavigateTextSize() {
        return navigateTextSize;
    }
}
