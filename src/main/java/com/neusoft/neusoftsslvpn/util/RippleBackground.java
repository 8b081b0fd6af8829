/*
 * Draws expanding circles centred in a RelativeLayout. The constructor reads the rb_* style
 * attributes, adds amount hidden child views that each paint one circle with the shared paint, and
 * builds one AnimatorSet that scales and fades them all. startRippleAnimation shows the children
 * and starts the set, and stopRippleAnimation ends it and hides them; each acts only when the
 * set's running state calls for it.
 */
package com.neusoft.neusoftsslvpn.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.neusoft.neusoftsslvpn.R;

import java.util.ArrayList;

/**
 * A layout that draws circles growing and fading from its centre behind its children while the
 * ripple animation runs. Its look comes from the rb_* attributes.
 */
public class RippleBackground extends RelativeLayout {
	private static final int FILL_RIPPLE = 0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<View> rippleViews = new ArrayList<View>();
	private AnimatorSet animatorSet;
	private float strokeWidth;

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
		paint.setColor(a.getColor(R.styleable.RippleBackground_rb_color, 0x801E88E5));
		strokeWidth = a.getDimension(R.styleable.RippleBackground_rb_strokeWidth, 4);
		float radius = a.getDimension(R.styleable.RippleBackground_rb_radius, 128);
		int duration = a.getInt(R.styleable.RippleBackground_rb_duration, 3000);
		int amount = a.getInt(R.styleable.RippleBackground_rb_rippleAmount, 4);
		float scale = a.getFloat(R.styleable.RippleBackground_rb_scale, 6.0f);
		// An rb_type of 0, or no rb_type at all, gives filled circles; any other value gives
		// outlined circles drawn with strokeWidth.
		boolean fill = a.getInt(R.styleable.RippleBackground_rb_type, FILL_RIPPLE) == FILL_RIPPLE;
		a.recycle();
		paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
		paint.setStrokeWidth(fill ? 0 : strokeWidth);

		// Each child is big enough for the radius plus a stroke on each side; with the defaults
		// 128 and 4 that is 2 * 132 = 264 pixels square.
		int size = (int) (2 * (radius + strokeWidth));
		LayoutParams params = new LayoutParams(size, size);
		params.addRule(CENTER_IN_PARENT, TRUE);
		ArrayList<Animator> animators = new ArrayList<Animator>();
		for (int i = 0; i < amount; i++) {
			View ripple = new RippleView(context);
			ripple.setVisibility(INVISIBLE);
			addView(ripple, params);
			rippleViews.add(ripple);
			// The start delays spread the ripples evenly over one cycle: with 3000 ms and 4
			// ripples they start at 0, 750, 1500 and 2250 ms. The cast to long keeps i * duration
			// from overflowing int.
			long delay = (long) i * duration / amount;
			animators.add(repeat(ObjectAnimator.ofFloat(ripple, "ScaleX", 1.0f, scale), duration, delay));
			animators.add(repeat(ObjectAnimator.ofFloat(ripple, "ScaleY", 1.0f, scale), duration, delay));
			animators.add(repeat(ObjectAnimator.ofFloat(ripple, "Alpha", 1.0f, 0f), duration, delay));
		}
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
	}

	private static ObjectAnimator repeat(ObjectAnimator animator, int duration, long delay) {
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(delay);
		animator.setDuration(duration);
		return animator;
	}

	public void startRippleAnimation() {
		if (!isRippleAnimationRunning()) {
			for (View ripple : rippleViews) {
				ripple.setVisibility(VISIBLE);
			}
			animatorSet.start();
		}
	}

	public void stopRippleAnimation() {
		if (isRippleAnimationRunning()) {
			animatorSet.end();
			for (View ripple : rippleViews) {
				ripple.setVisibility(INVISIBLE);
			}
		}
	}

	private boolean isRippleAnimationRunning() {
		return animatorSet.isRunning();
	}

	private class RippleView extends View {
		RippleView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The radius is pulled in by strokeWidth so a stroked edge stays inside the view; the
			// scale animation, not the drawing, makes the circle grow.
			float r = Math.min(getWidth(), getHeight()) / 2f;
			canvas.drawCircle(r, r, r - strokeWidth, paint);
		}
	}
}
