package com.fenmenix.alkolarm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * An AdapterView that lays its rows out side by side.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
