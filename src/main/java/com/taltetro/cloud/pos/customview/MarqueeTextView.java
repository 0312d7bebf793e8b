/*
 * A TextView whose isFocused always returns true, so focus-dependent TextView behaviour such as
 * marquee scrolling runs without real focus.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(final Context context, final AttributeSet attrs, final int defStyle){
        super(context, attrs, defStyle);
    }

    public MarqueeTextView(final Context context, final AttributeSet attrs){
        super(context, attrs);
    }

    public MarqueeTextView(final Context context){
        super(context);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

}
