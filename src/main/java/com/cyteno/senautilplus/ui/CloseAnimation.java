package com.cyteno.senautilplus.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the main layout back over the slide menu. The animation starts itself on the layout;
 * when it ends, the layout is back at 0 and fills its parent again.
 */
public class CloseAnimation extends TranslateAnimation implements Animation.AnimationListener {

	private final View layout;

	/**
	 * width is the slide menu's width, the open offset; the from and to values already give the
	 * positions, so it is not needed for the slide itself.
	 */
	public CloseAnimation(View layout, int width, int duration,
			int fromXType, float fromXValue, int toXType, float toXValue,
			int fromYType, float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);

		this.layout = layout;

		setDuration(Math.max(0, duration));
		setFillAfter(false);
		setAnimationListener(this);

		// The from value is the open position relative to the closed layout, so the layout goes
		// back to 0 (keeping its open width) while the animation moves it.
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		OpenAnimation.place(layout, 0, params != null && params.width > 0 ? params.width : ViewGroup.LayoutParams.MATCH_PARENT);
		layout.startAnimation(this);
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
		OpenAnimation.place(layout, 0, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
