package widget.autosize;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shrinks a TextView's text size until the text fits its width within maxLines, bounded by
 * minTextSize and maxTextSize.
 */
public class TextViewAutoSizer {

	public TextView textView;
	public TextPaint textPaint;
	public int maxLines;
	public boolean enabled;
	public float originalTextSize, minTextSize, maxTextSize, precision;
	public boolean autoSizing;

	public ArrayList<OnTextSizeChangeListener> listeners;

	public TextWatcher textWatcher = new TextChangeWatcher();
	public View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();

	public TextViewAutoSizer(TextView textView) {
		float scaledDensity = textView.getContext().getResources()
				.getDisplayMetrics().scaledDensity;

		this.textView = textView;
		this.textPaint = new TextPaint();

		float s = textView.getTextSize();
		if (originalTextSize != s) {
			// originalTextSize is restored when auto-sizing is disabled. It also becomes
			// maxTextSize, so the text never grows past its starting size.
			originalTextSize = s;
		}
		
		TransformationMethod transformationMethod = textView
				.getTransformationMethod();
		// A single-line transformation counts as one line, whatever getMaxLines returns.
		maxLines = (transformationMethod != null && transformationMethod instanceof SingleLineTransformationMethod) ? 1
				: textView.getMaxLines();

		// The floor follows the user's font scale, e.g. 8 × 2.0 = 16 px at a scaledDensity of 2.0.
		minTextSize = 8 * scaledDensity;
		maxTextSize = originalTextSize;
		precision = 0.5f;
	}

	/**
	 * Find the maximum text size based on maximum line constraints and limits
	 * set.
	 * 
	 * It is assumed that minSize is size that fits, and maxSize is the size
	 * that doesn't fit.
	 * 
	 * @param source
	 *            The text.
	 * @param paint
	 *            The paint object with which the text will be drawn.
	 * @param targetWidth
	 *            The target width in pixels.
	 * @param maxLines
	 *            The max lines required.
	 * @param minSize
	 *            The min size to test for.
	 * @param maxSize
	 *            The max size to test for.
	 * @param resolution
	 *            The rounded difference point between minSize and maxSize at
	 *            which the results should be returned.
	 * @param dm
	 *            The device's display metrics.
	 * 
	 * @return ideal text size ending at the range which has difference
	 *         resolution
	 */
	public static float searchTextSize(CharSequence source, TextPaint paint,
			float targetWidth, int maxLines, float minSize, float maxSize,
			float resolution, DisplayMetrics dm) {
		StaticLayout layout = null;
		int lineCount = 1;

		// Binary search on the midpoint, e.g. a range of 0 to 40 tries 20.
		float textSize = (minSize + maxSize) / 2;

		// actually set text size
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
				textSize, dm));

		// Single-line text skips building a layout; lineCount stays 1 and the width is measured
		// directly below.
		if (maxLines != 1) {
			// build layout
			layout = new StaticLayout(source, paint, (int) targetWidth,
					StaticLayout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);

			// count lines
			lineCount = layout.getLineCount();
		}

		// Too many lines narrows the range to [minSize, textSize]. Once the range is under
		// resolution, minSize is returned as the largest size tried that still fits.
		if (lineCount > maxLines) {
			// text size is too large, continue search with smaller range
			if (maxSize - minSize < resolution) {
				return minSize;
			}

			return searchTextSize(source, paint, targetWidth, maxLines,
					minSize, textSize, resolution, dm);

		} else if (lineCount < maxLines) {
			// text size is too small, bigger range
			return searchTextSize(source, paint, targetWidth, maxLines,
					textSize, maxSize, resolution, dm);

		} else {
			//check the width of each line if width is larger
			//gotta shrink font otherwise, stop at current

			float maxWidth = 0f;
			// Fitting the line count is not enough; the widest line must also fit targetWidth.
			if (maxLines == 1) {
				//the source string (the text) might not fit in width
				maxWidth = paint.measureText(source, 0, source.length());
			} else {
				for (int i = 0; i < lineCount; i++) {
					if (layout.getLineWidth(i) > maxWidth) {
						maxWidth = layout.getLineWidth(i);
					}
				}
			}

			// With resolution 0.5, a range of 20 to 20.4 stops and returns 20.
			if (maxSize - minSize < resolution) {
				// range is smaller than the resolution
				return minSize;

			} else {
				if (maxWidth > targetWidth) {
					// text lines are still too large, continue search with
					// smaller range
					return searchTextSize(source, paint, targetWidth,
							maxLines, minSize, textSize, resolution, dm);

				} else if (maxWidth < targetWidth) {
					// text lines are narrower than the target, try a larger size
					return searchTextSize(source, paint, targetWidth,
							maxLines, textSize, maxSize, resolution, dm);

				} else {
					//the text fits exactly in the available width
					return textSize;
				}
			}
		}

	}

	/**
	 * Set all text size related properties and refresh if necessary.
	 */
	public final void autoSizeText() {

		// Captured before any change so listeners are told only when the size really changes.
		float previousTextSize = textView.getTextSize();

		autoSizing = true;
		
		final TextView textView = this.textView;
		
		final TextPaint textPaint = this.textPaint;
		
		final float minTextSize = this.minTextSize, maxTextSize = this.maxTextSize, precision = this.precision;
		
		final int maxLines = this.maxLines;

		// 0 or less, or Integer.MAX_VALUE (no line limit), leaves the size unchanged.
		if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
			// Do not auto-size in these cases
		} else {

			// The width inside the padding is 0 or less before the view is laid out, so sizing
			// waits for a layout change.
			final int viewWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

			if (viewWidth > 0) {
				final CharSequence text = textView.getText();
				
				final TransformationMethod method = textView.getTransformationMethod();
				
				// Measures the text as displayed, after any transformation such as single-line.
				final CharSequence transformed = (method != null ? method.getTransformation(text, textView) : text);
				
				final Context context = textView.getContext();
				
				final Resources r = (context == null) ? Resources.getSystem() : context.getResources();
				
				final DisplayMetrics displayMetrics = r.getDisplayMetrics();

				float textSize;

				// Copies the view's paint so the typeface and flags match without touching the
				// view's own paint.
				textPaint.set(textView.getPaint());
				textPaint.setTextSize(maxTextSize);

				if ((maxLines == 1 &&
						textPaint.measureText(transformed, 0, transformed.length()) > viewWidth)) {
					
					// The search starts at 0, not at minTextSize; the result is raised to the
					// floor afterwards, so text can still overflow at minTextSize.
					textSize = searchTextSize(transformed, textPaint, viewWidth,
							maxLines, 0, maxTextSize, precision, displayMetrics);

				} else {

					textPaint.setTextSize(TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_PX, maxTextSize,
							displayMetrics));

					StaticLayout layout = new StaticLayout(transformed, textPaint,
							viewWidth, StaticLayout.Alignment.ALIGN_NORMAL,
							1.0f, 0.0f, true);

					if (layout.getLineCount() > maxLines) {
						textSize = searchTextSize(transformed, textPaint,
								viewWidth, maxLines, 0, maxTextSize, precision,
								displayMetrics);

					} else {
						textSize = maxTextSize;
					}

				}

				if (textSize < minTextSize) {
					textSize = minTextSize;
				}

				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			}

		}


		autoSizing = false;



		float textSize = textView.getTextSize();

		if (textSize != previousTextSize) {
			if (listeners != null)
				for (OnTextSizeChangeListener listener : listeners) {
					listener.onTextSizeChange(textSize, previousTextSize);
				}
		}



	}

	/**
	 * Enable automatically setting the text size.
	 * 
	 * @param enabled
	 *            whether the text size is set automatically.
	 * @return this auto-sizer.
	 */
	public TextViewAutoSizer setEnabled(boolean enabled) {
		// Listeners are added or removed only on an actual change, so they are never registered
		// twice.
		if (this.enabled != enabled) {
			this.enabled = enabled;

			if (enabled) {
				textView.addTextChangedListener(textWatcher);
				textView.addOnLayoutChangeListener(layoutChangeListener);

				autoSizeText();

			} else {
				textView.removeTextChangedListener(textWatcher);
				textView.removeOnLayoutChangeListener(layoutChangeListener);

				// Disabling restores the size the view had when this sizer was created.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						originalTextSize);
			}
		}
		return this;
	}

	/**
	 * Set the minimum text size.
	 * 
	 * @param unit
	 *            The desired dimension unit.
	 * @param size
	 *            The desired size in the given units.
	 */
	public TextViewAutoSizer setMinTextSize(int unit, float size) {
		Context context = textView.getContext();
		Resources r = (context == null) ? Resources.getSystem()
				: context.getResources();
		// e.g. 12 sp at a scaledDensity of 2.0 gives 24 px. The text is re-sized only when the
		// value differs.
		float min = TypedValue.applyDimension(unit, size,
				r.getDisplayMetrics());
		if (min != minTextSize) {
			minTextSize = min;
			autoSizeText();
		}
		return this;
	}

	/**
	 * Re-sizes the text whenever it changes.
	 */
	public class TextChangeWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

			// Re-sizes on every edit, before the text is laid out again.
			autoSizeText();

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Re-sizes the text whenever the layout changes.
	 */
	public class LayoutChangeListener implements View.OnLayoutChangeListener {

		@Override
		public void onLayoutChange(View v, int left, int top, int right,
								   int bottom, int oldLeft, int oldTop, int oldRight,
								   int oldBottom) {
			
			// Runs on every layout change, including width changes from rotation or parent
			// resizes.
			autoSizeText();
		}
	}

	/**
	 * Both sizes are in pixels, the new size first.
	 */
	public static interface OnTextSizeChangeListener {
		public void onTextSizeChange(float newTextSize, float oldTextSize);
	}
}
