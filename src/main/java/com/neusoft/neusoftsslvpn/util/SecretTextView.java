package com.neusoft.neusoftsslvpn.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text fades out on hide() and back in on show(), over the set duration.
 */
public class SecretTextView extends TextView {
	private int duration = 2500;
	private boolean isVisible = true;

	public SecretTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
		setTextColor(getTextColors().withAlpha(isVisible ? 255 : 0));
	}

	public void show() {
		fade(255);
		isVisible = true;
	}

	public void hide() {
		fade(0);
		isVisible = false;
	}

	private void fade(int alpha) {
		ObjectAnimator animator = ObjectAnimator.ofInt(this, "textAlpha", isVisible ? 255 : 0, alpha);
		animator.setDuration(duration);
		animator.setAutoCancel(true);
		animator.start();
	}

	/** Called by the fade animation with each step's alpha. */
	public void setTextAlpha(int alpha) {
		setTextColor(getTextColors().withAlpha(alpha));
	}
}
