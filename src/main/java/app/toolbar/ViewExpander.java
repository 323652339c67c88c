/*
 * Animates a view's height to slide it open or shut. collapse shrinks the view from its current
 * measured height to zero and then hides it. expand measures the wrapped height, starts at one
 * pixel and grows to that height, ending on WRAP_CONTENT so later content changes still fit. Both
 * durations scale with the height in density-independent pixels.
 */
package app.toolbar;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewExpander
{
    public View view;

    public ViewExpander(View view)
    {
        this.view = view;
    }

    public void collapse()
    {
        final int height = view.getMeasuredHeight();
        Animation animation = new Animation()
        {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t)
            {
                // On the final frame the view is hidden instead of being left at zero height;
                // before that, e.g. height 200 at time 0.25 gives 150.
                if( interpolatedTime == 1)
                {
                    view.setVisibility(View.GONE);
                }
                else
                {
                    final ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.height = height - (int)(height * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };
        // One millisecond per dp: 300 px at density 2.0 lasts 150 ms.
        final int durationMillis = (int)(height / view.getContext().getResources().getDisplayMetrics().density);
        animation.setDuration(durationMillis);
        view.startAnimation(animation);
    }

    public void expand()
    {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        final int height = view.getMeasuredHeight();
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The view is set to one pixel tall before it is shown, so it grows from nearly nothing
        // instead of jumping to full size.
        lp.height = 1;
        view.setVisibility(View.VISIBLE);

        Animation animation = new Animation()
        {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t)
            {
                int value = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(height * interpolatedTime);
                view.getLayoutParams().height = value;
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };
        final int durationMillis = (int)(height / view.getContext().getResources().getDisplayMetrics().density);
        animation.setDuration(durationMillis);
        view.startAnimation(animation);

    }
}
