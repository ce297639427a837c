/*
 * LinearLayout subclass with no added behaviour; its two constructors allow creation from code and
 * from XML layouts.
 */
package com.fentalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 全屏网页容器
 */
public class FullScreenLinearLayout extends LinearLayout {

    public FullScreenLinearLayout(Context context) {
        super(context);
    }

    public FullScreenLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
