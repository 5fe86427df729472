/*
 * Adds no behaviour to GLPlayerView; both constructors only pass their arguments on, so anything
 * that names this type gets a plain GLPlayerView.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The earlier name of the edit preview; SubtitlePreView still takes a child of this type as the
 * player whose bounds it follows. It plays as GLPlayerView does.
 */
public class VideoEditPreView extends GLPlayerView {

    public VideoEditPreView(Context context) {
        super(context);
    }

    public VideoEditPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
