/*
 * A scaling RelativeLayout that claims every touch reaching its own onTouchEvent.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prirotor.scaleview.ScaleRelativeLayout;

public class TouchEventConsumerLayout extends ScaleRelativeLayout {

  public TouchEventConsumerLayout(Context context) {
    super(context);
  }

  public TouchEventConsumerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TouchEventConsumerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Returning true consumes touches that no child handled, so they never reach views behind this
   * layout.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    return true;
  }
}
