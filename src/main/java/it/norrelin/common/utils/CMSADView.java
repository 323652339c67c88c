package it.norrelin.common.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Has only the XML-inflation constructor, so it is meant to be declared in layouts.
 */
public class CMSADView extends ImageView {
  /**
   * Constructor
   *
   * @param context The Context the view is running in, through which it can
   *                access the current theme, resources, etc.
   * @param attrs   The attributes of the XML tag that is inflating the view.
   */
  public CMSADView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
