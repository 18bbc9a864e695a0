/*
 * A ProgressBar whose shorter constructors pass the platform progressBarStyle as the default style
 * to the three-argument one, which fixes the bar in indeterminate mode.
 */
package com.ximalaya.ting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning circle shown while something loads; it spins whenever it is visible.
 */
public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Indeterminate mode is what makes the bar spin instead of showing a fill level.
        setIndeterminate(true);
    }
}
