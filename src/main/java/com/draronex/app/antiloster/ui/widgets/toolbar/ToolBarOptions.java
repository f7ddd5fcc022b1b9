package com.draronex.app.antiloster.ui.widgets.toolbar;

import android.support.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc  : 标题栏配置
 * </pre>
 * What {@link com.draronex.app.antiloster.utils.ToolbarUtil#setToolBar} shows: the back arrow (on by
 * default, as sub-pages want it; tab pages and cancel/ok edit pages turn it off), the title (a string
 * given with {@link #titleString(String)} wins over {@link #titleId(int)}) and up to one button per
 * slot ({@link OptionsButton}: left text, right text, right icon).
 */
public class ToolBarOptions {

    /**
     * The back arrow is on unless turned off.
     */
    private boolean isNeedNavigate = true;
    @StringRes
    private int titleId;
    private String titleString;
    private final List<OptionsButton> optionsButtons = new ArrayList<>();

    public ToolBarOptions() {
    }

    /**
     * @param isNeedNavigate true to show the back arrow (default), false for none
     */
    public ToolBarOptions isNeedNavigate(boolean isNeedNavigate) {
        this.isNeedNavigate = isNeedNavigate;
        return this;
    }

    public ToolBarOptions titleId(@StringRes int titleId) {
        this.titleId = titleId;
        return this;
    }

    public ToolBarOptions titleString(String titleString) {
        this.titleString = titleString;
        return this;
    }

    /**
     * A null button is ignored, so the list never holds null. Buttons keep the order they were
     * added in.
     */
    public ToolBarOptions addOptionsButton(OptionsButton button) {
        if (button != null) {
            optionsButtons.add(button);
        }
        return this;
    }

    // ---- read by ToolbarUtil ----

    public boolean isNeedNavigate() {
        return isNeedNavigate;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getTitleString() {
        return titleString;
    }

    public List<OptionsButton> getOptionsButtons() {
        // Returns the live list, not a copy.
        return optionsButtons;
    }
}
