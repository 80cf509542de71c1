/*
 * Covers the view with a touch target that shows the menu through a shared SleepTimer, holding it
 * while pressed and releasing it on lift, cancel, hide, focus loss or detach. Each change writes
 * held, changedAt and sometimes visible, then calls update; scheduleRefresh then posts refreshTask
 * after the timer's remaining time. Attaching registers a visibility listener and detaching
 * removes it and cancels posts. While the menu is visible it draws a loading indicator across the
 * view.
 */
package jp.pridanex.emulator;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public final class MenuTouchOverlay extends View {
	public final SleepTimer menuVisibility;

	/**
	 * Created with mode 1 and used only to draw the indicator.
	 */
	public final GameLibrary ripple;

	public final RectF bounds = new RectF();

	public final Handler handler = new Handler(Looper.getMainLooper());
	public boolean pressed;
	public boolean attached = true;
	public long lastPressTime;

	// Set at the end of the constructor; visibility callbacks before that are ignored
	public final boolean initialized;

	public final OverlayTask refreshTask = new OverlayTask(0, this);

	public final VisibilityListener visibilityListener = new VisibilityListener(3, this);

	public MenuTouchOverlay(EmulatorActivity activity, SleepTimer menuVisibility) {
		super(activity);

		this.menuVisibility = menuVisibility;

		ripple = new GameLibrary(activity, 1);
		initialized = true;

		setClickable(true);
		setFocusable(true);
		setContentDescription(activity.getString(R.string.title_touch_menu));
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		menuVisibility.callbacks.add(visibilityListener);
		// Applies the current menu state at once instead of waiting for the next change.
		visibilityListener.a();
	}

	@Override
	public final void onDetachedFromWindow() {
		menuVisibility.callbacks.remove(visibilityListener);
		// Drops a pending refreshTask so nothing runs on a detached view.
		handler.removeCallbacksAndMessages(null);
		releasePress();
		super.onDetachedFromWindow();
	}

	public final void releasePress() {
		// No-op unless pressed, so repeated hides, focus losses and detaches do not restamp
		// changedAt.
		if (!pressed) {
			return;
		}

		pressed = false;
		long now = SystemClock.uptimeMillis();
		menuVisibility.paused = false;
		menuVisibility.startTime = now;
		menuVisibility.runCallbacks();
	}

	public final void scheduleRefresh() {
		handler.removeCallbacks(refreshTask);
		// Any pending refresh is cancelled first; a new one is posted only while attached, shown
		// and focused, and never when remainingMs returns null.
		if (!isAttachedToWindow() || !isShown() || !hasWindowFocus()) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		Number delay = menuVisibility.remainingMillis(now);
		if (delay != null) {
			handler.postDelayed(refreshTask, delay.longValue());
		}
	}

	@Override
	public final void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (!initialized) {
			return;
		}
		if (!isShown()) {
			releasePress();
		}
		scheduleRefresh();
	}

	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (!hasWindowFocus) {
			releasePress();
		}
		scheduleRefresh();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN -> {
				pressed = true;
				long now = SystemClock.uptimeMillis();
				menuVisibility.paused = true;
				menuVisibility.startTime = now;
				menuVisibility.autoRestart = true;
				menuVisibility.runCallbacks();
			}

			case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> releasePress();
		}

		scheduleRefresh();
		// Passing the event on keeps normal click handling, which calls performClick on lift.
		return super.onTouchEvent(event);
	}

	@Override
	public final boolean performClick() {
		// A click that did not come from touch acts as an instant press and release: it shows and
		// holds the menu, then releases the hold at once.
		long pressedAt = SystemClock.uptimeMillis();
		menuVisibility.paused = true;
		menuVisibility.startTime = pressedAt;
		menuVisibility.autoRestart = true;
		menuVisibility.runCallbacks();
		long releasedAt = SystemClock.uptimeMillis();
		menuVisibility.paused = false;
		menuVisibility.startTime = releasedAt;
		menuVisibility.runCallbacks();
		scheduleRefresh();
		return super.performClick();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (!menuVisibility.autoRestart) {
			return;
		}
		bounds.set(0f, 0f, getWidth(), getHeight());
		// The indicator fills the whole view at 0.9.
		GameLibrary.drawLoadingIndicator(ripple, canvas, bounds, 0.9f);
	}
}
