package com.belriria.keeperclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Container of the remote party's video: the renderer view added to it with a plain addView(view)
 * fills the whole container.
 */
public final class RemoteVideoView extends RelativeLayout {

    public RemoteVideoView(Context context) {
        super(context);
    }

    public RemoteVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Only children added without their own LayoutParams get these; addView(view, params)
        // keeps the params it is given.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
