package com.cyteno.senautilplus.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the main layout to the right to show the slide menu behind it. The animation starts
 * itself on the layout; when it ends, the layout stays at the offset (its left margin), kept at
 * mainWidth wide so that it is pushed aside rather than squeezed.
 */
public class OpenAnimation extends TranslateAnimation implements Animation.AnimationListener {

	private final View layout;
	private final int offset;
	private final int mainWidth;

	public OpenAnimation(View layout, int offset, int duration, int mainWidth,
			int fromXType, float fromXValue, int toXType, float toXValue,
			int fromYType, float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);

		this.layout = layout;
		this.offset = offset;
		this.mainWidth = mainWidth;

		setDuration(Math.max(0, duration));
		setFillAfter(false);
		setAnimationListener(this);

		// The from and to values are positions relative to the closed layout, so the layout goes
		// back to 0 while the animation moves it.
		place(layout, 0, mainWidth);
		layout.startAnimation(this);
	}

	/**
	 * Puts the layout at the given left offset: as a left margin when its parent has margins,
	 * otherwise as a translation.
	 */
	static void place(View layout, int left, int width) {
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
			if (marginParams.leftMargin != left || marginParams.width != width) {
				marginParams.leftMargin = left;
				marginParams.width = width;
				layout.setLayoutParams(marginParams);
			}
		} else {
			layout.setTranslationX(left);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// A newer slide replaced this one: it places the layout itself.
		if (layout.getAnimation() != null && layout.getAnimation() != this) {
			return;
		}

		layout.clearAnimation();
		place(layout, offset, mainWidth);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
