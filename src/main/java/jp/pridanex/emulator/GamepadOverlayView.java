/*
 * Runs an on-screen touch gamepad that turns finger positions into one controller input frame at a
 * time. It lays out the controls of a TouchLayout as view-space geometry and keeps each finger in
 * activePointers, keyed by pointer id. A finger is stored as a control press, a grouped d-pad
 * press, or a native move/look pointer when sticks are hidden. Every touch event updates those
 * pointers and then runs releaseMenuIfIdle, emitFrame, scheduleAutoHide and applyOverlayState in
 * that order. emitFrame keeps per-pointer gesture and smoothing tracks in frameBuilder, sends a
 * TouchResolvedState to the TouchEventListener, and reposts itself every 16 ms while motion is
 * still settling. rebuildButtons must run after any size, scale or layout change, because hit
 * testing, drawing and controlState all read buttonHits and activeGroup.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class GamepadOverlayView extends View {
    /**
     * Incremented once per emitFrame call and carried into each TouchResolvedState as its frame
     * number.
     */
    public int frameCount;
    /**
     * Set by rebuildButtons only when two or more plain d-pad controls of a single group were
     * merged into one square pad. While it is set, the individual d-pad controls are skipped by
     * hit testing and drawing, and touches inside its bounds become d-pad pointers.
     */
    public DpadDrawGeometry activeGroup;
    /**
     * Holds the menu flag of the previous emitFrame call, so requestMenu fires only when that flag
     * goes from false to true.
     */
    public boolean wasGroupLinked;
    /**
     * Copied from settings by reloadSettings. When true, sticks are neither hit nor drawn, and
     * touches on empty areas become native move/look pointers.
     */
    public boolean hideSticks;
    /**
     * Set when a pause control is pressed and cleared by releaseMenuIfIdle once no active pointer
     * rests on a pause control.
     */
    public boolean menuHeld;
    public final V1.a_2 settingsSource;
    public final TouchEventListener touchDispatcher;
    /**
     * Its visible flag decides whether the pause control is drawn, and its remainingMillis result
     * sets the delay used by scheduleStatusPoll. visibilityListener is registered in its callbacks
     * while the view is attached.
     */
    public final SleepTimer menuButtonVisibility;
    public final Paint fillPaint;
    public final Paint pressedFillPaint;
    public final Paint strokePaint;
    public final Paint labelPaint;
    public final Paint focusPaint;
    /**
     * Maps pointer id to TouchPointer. Insertion order decides iteration order, so in emitFrame a
     * later native pointer of the same source overwrites the axis values of an earlier one.
     */
    public final LinkedHashMap activePointers;
    public final ControllerPainter buttonRenderer;
    /**
     * Cached per-control draw state that applyOverlayState compares against the pointers, so the
     * view is invalidated only when alpha, focus, press, stick or d-pad state actually changed.
     */
    public final ItemGroups controlState;
    /**
     * Scratch set that onDraw clears and refills each time with the control ids under active
     * pointers.
     */
    public final LinkedHashSet pressedNames;
    public final Handler hideHandler;
    public final Handler frameHandler;
    public final Handler timerHandler;
    public boolean touchEnabled;
    public final ViewAction pollRunnable;
    public final VisibilityListener visibilityListener;
    public final SqlTextBuilder.FrameBuilder frameBuilder;
    /**
     * Tracks a tap-then-tap on a pause control: downId is the pause control under the current
     * down, armedId is a pause control completed once and drawn with focusPaint, and secondTap
     * marks a down on an already armed control.
     */
    public final ControlSpec tapState;
    /**
     * Pointer id of the ACTION_DOWN whose tap is being tracked, or -1 when no tap is being
     * tracked.
     */
    public int trackedPointerId;
    public int activeIndex;
    public long lastTouchTime;
    /**
     * Posted 16 ms ahead by emitFrame while builder.needsFrame is set and the view is visible.
     */
    public final PeriodicTask frameRunnable;
    public final ViewAction hideRunnable;
    public final ViewAction idleRunnable;
    /**
     * Posted 32 ms after the latest native look movement and cancelled as soon as no look pointer
     * remains.
     */
    public final ViewAction tapRunnable;
    public String layoutName;
    public TouchLayout layout;
    public float opacity;
    public float scale;
    /**
     * After rebuildButtons this holds a list of DrawControlGeometry, one per layout control in
     * layout order. It is cast to List or Iterable wherever it is read.
     */
    public Object buttonHits;
    /**
     * Multiplies opacity for both drawing and controlState. It is restored to 1 on any touch and
     * on reloadSettings when auto fade is off, and set to 0 when the overlay is hidden.
     */
    public float fadeAlpha;
    /**
     * Gain for velocity-based native look, set by reloadSettings from settings with bounds 0.2 and
     * 3.
     */
    public float stickSensitivity;
    /**
     * Maps a native pointer id to the event time of its last down or move, which is the time base
     * for velocity-based look.
     */
    public final HashMap lastTapTimes;
    public boolean autoFade;

    /**
     * Sets up paints, three main-looper handlers and a built-in default layout. The default layout
     * is replaced by reloadSettings when the view is attached or shown.
     */
    public GamepadOverlayView(Context context, V1.a_2 settingsSource, TouchEventListener touchDispatcher) {
        super(context);
        this.settingsSource = settingsSource;
        this.touchDispatcher = touchDispatcher;
        this.menuButtonVisibility = new SleepTimer();
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(1728053247);
        Paint.Style fillStyle = Paint.Style.FILL;
        fill.setStyle(fillStyle);
        fillPaint = fill;
        Paint pressedFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        pressedFill.setColor(-1191182337);
        pressedFill.setStyle(fillStyle);
        pressedFillPaint = pressedFill;
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setColor(-856689416);
        Paint.Style strokeStyle = Paint.Style.STROKE;
        stroke.setStyle(strokeStyle);
        stroke.setStrokeWidth(2.0F);
        strokePaint = stroke;
        Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        label.setColor(-1);
        label.setTextAlign(Paint.Align.CENTER);
        label.setTextSize(28.0F);
        labelPaint = label;
        Paint focus = new Paint(Paint.ANTI_ALIAS_FLAG);
        focus.setColor(-1);
        focus.setStyle(strokeStyle);
        // The focus ring stroke scales with display density, so at density 3 it is 6 px wide.
        focus.setStrokeWidth(getResources().getDisplayMetrics().density * 2.0F);
        focusPaint = focus;
        activePointers = new LinkedHashMap<>();
        buttonRenderer = new ControllerPainter(context);
        ItemGroups state = new ItemGroups();
        // controlState starts with no states, so the loops in applyOverlayState do nothing until
        // rebuildButtons calls setItems.
        state.states = new TouchState[0];
        state.statesById = J1.y_2.d;
        controlState = state;
        pressedNames = new LinkedHashSet<>();
        hideHandler = new Handler(Looper.getMainLooper());
        frameHandler = new Handler(Looper.getMainLooper());
        timerHandler = new Handler(Looper.getMainLooper());
        touchEnabled = true;
        pollRunnable = new ViewAction(this, 0);
        visibilityListener = new VisibilityListener(4, this);
        frameBuilder = new SqlTextBuilder.FrameBuilder(3, false);
        // The scaled touch slop is used during ACTION_MOVE: if the tracked finger drifts further
        // than this on either axis, the pause tap is disarmed.
        float touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        tapState = new ControlSpec(touchSlop);
        // A value of -1 in these fields means that nothing is tracked yet.
        trackedPointerId = -1;
        activeIndex = -1;
        lastTouchTime = -1L;
        frameRunnable = new PeriodicTask(6, this);
        hideRunnable = new ViewAction(this, 1);
        idleRunnable = new ViewAction(this, 2);
        tapRunnable = new ViewAction(this, 3);
        layoutName = "";
        List presets = TouchLayouts.presets;
        // The nineteen defaults are two sticks, pause, four face buttons, bumpers, triggers, back
        // and start, two stick clicks and four arrow buttons. rebuildButtons decides separately
        // which of them count as d-pad controls.
        TouchControl[] defaults = new TouchControl[19];
        defaults[0] = new TouchControl("left_stick", "L", ButtonKind.LeftStick, 0.15F, 0.75F, 0.22F, 0.22F, 0, -128);
        defaults[1] = new TouchControl("pause", "\u2161", ButtonKind.Pause, 0.08F, 0.13F, 0.13F, 0.08F, 0, -384);
        defaults[2] = new TouchControl("right_stick", "R", ButtonKind.RightStick, 0.78F, 0.77F, 0.2F, 0.2F, 0, -128);
        defaults[3] = TouchLayouts.button("a", "A", 0.88F, 0.66F, 4096, 0.105F);
        defaults[4] = TouchLayouts.button("b", "B", 0.94F, 0.52F, 8192, 0.105F);
        defaults[5] = TouchLayouts.button("x", "X", 0.8F, 0.52F, 16384, 0.105F);
        defaults[6] = TouchLayouts.button("y", "Y", 0.87F, 0.38F, 32768, 0.105F);
        defaults[7] = TouchLayouts.button("lb", "LB", 0.14F, 0.16F, 256, 0.095F);
        defaults[8] = TouchLayouts.button("rb", "RB", 0.86F, 0.16F, 512, 0.095F);
        defaults[9] = new TouchControl("lt", "LT", ButtonKind.LeftTrigger, 0.31F, 0.15F, 0.12F, 0.09F, 0, -384);
        defaults[10] = new TouchControl("rt", "RT", ButtonKind.RightTrigger, 0.69F, 0.15F, 0.12F, 0.09F, 0, -384);
        defaults[11] = TouchLayouts.smallButton("back", "Back", 0.42F, 32);
        defaults[12] = TouchLayouts.smallButton("start", "Start", 0.58F, 16);
        defaults[13] = TouchLayouts.button("l3", "L3", 0.15F, 0.91F, 64, 0.072F);
        defaults[14] = TouchLayouts.button("r3", "R3", 0.78F, 0.91F, 128, 0.072F);
        defaults[15] = TouchLayouts.button("du", "\u2191", 0.3F, 0.63F, 1, 0.075F);
        defaults[16] = TouchLayouts.button("dd", "\u2193", 0.3F, 0.79F, 2, 0.075F);
        defaults[17] = TouchLayouts.button("dl", "\u2190", 0.24F, 0.71F, 4, 0.075F);
        defaults[18] = TouchLayouts.button("dr", "\u2192", 0.36F, 0.71F, 8, 0.075F);
        List controls = J1.p_2.L(defaults);
        layout = new TouchLayout("fps_full", "FPS Full", controls, 56);
        opacity = 0.65F;
        scale = 1.0F;
        buttonHits = J1.x_2.d;
        fadeAlpha = 1.0F;
        stickSensitivity = 1.0F;
        lastTapTimes = new HashMap<>();
        autoFade = true;
    }

    // Direction bits: 1 up, 2 down, 4 left, 8 right.
    public static int dpadDirection(RectF bounds, float x, float y) {
        // Half extents are floored at 1 px, so a degenerate rectangle cannot divide by zero.
        // Offsets are normalised so that each edge of the bounds sits at about 1.
        float halfWidth = bounds.width() * 0.5F;
        float safeHalfWidth = halfWidth < 1.0F ? 1.0F : halfWidth;
        float halfHeight = bounds.height() * 0.5F;
        float safeHalfHeight = !(halfHeight < 1.0F) ? halfHeight : 1.0F;
        float dx = (x - bounds.centerX()) / safeHalfWidth;
        float dy = (y - bounds.centerY()) / safeHalfHeight;
        float max = Math.max(Math.abs(dx), Math.abs(dy));
        int direction = 0;
        // Within 16% of the half size on both axes the touch counts as neutral, so a finger
        // resting near the middle presses nothing.
        if (max < 0.16F) {
            return 0;
        }
        // An axis counts only when it reaches 48% of the larger axis, so diagonals need both
        // offsets to be similar. With 100x100 bounds centred at (50,50), a touch at (90,70) gives
        // dx 0.8 and dy 0.4 against a threshold of 0.384, which is right 8 plus down 2, or 10. A
        // touch at (90,55) gives dy 0.1 and returns only 8.
        float threshold = max * 0.48F;
        if (Math.abs(dx) >= threshold) {
            direction = dx < 0.0F ? 4 : 8;
        }
        if (Math.abs(dy) >= threshold) {
            return (dy < 0.0F ? 1 : 2) | direction;
        }
        return direction;
    }

    public static boolean isPauseControl(TouchControl control) {
        // A control is treated as pause if its kind is Pause, or if its action passes W1.j_2.a
        // against "pause". The second test lets controls of other kinds act as pause.
        return control.kind == ButtonKind.Pause || W1.j_2.a(control.action, "pause");
    }

    public static boolean isStick(ButtonKind kind) {
        return kind == ButtonKind.LeftStick || kind == ButtonKind.RightStick;
    }

    // Maps a view coordinate to layout coordinates relative to the control's center.
    public static I1.h_2 toLayoutPoint(DrawControlGeometry geometry, float x, float y) {
        // The inverse of the placement done in rebuildButtons. The scale is floored at 1 here. For
        // example, with a centre at 400 and a scale of 2, a touch at 460 maps to control.centerX plus
        // 30.
        float controlScale = geometry.units;
        if (controlScale < 1.0F) {
            controlScale = 1.0F;
        }
        TouchControl control = geometry.control;
        Float layoutX = (x - geometry.cx) / controlScale + control.centerX;
        Float layoutY = (y - geometry.cy) / controlScale + control.centerY;
        return new I1.h_2(layoutX, layoutY);
    }

    /**
     * Forgets only the pause tap state and the tracked pointer. Active pointers and timers are
     * left alone.
     */
    public final void clearTapState() {
        ControlSpec tap = tapState;
        tap.armedId = null;
        tap.downId = null;
        tap.secondTap = false;
        trackedPointerId = -1;
    }

    /**
     * Releases everything held. Pending tap and frame callbacks are cancelled, and frameBuilder,
     * pointers and native timestamps are emptied. This must happen before releaseMenuIfIdle, which
     * would otherwise still find a pointer on pause and keep the menu held. emitFrame then sends
     * the listener a frame built from no pointers.
     */
    public final void resetAll() {
        clearTapState();
        Handler frame = this.frameHandler;
        frame.removeCallbacks(tapRunnable);
        frame.removeCallbacks(frameRunnable);
        frameBuilder.clear();
        activePointers.clear();
        lastTapTimes.clear();
        releaseMenuIfIdle();
        emitFrame();
        applyOverlayState();
    }

    public final TouchControl hitTestButton(float x, float y) {
        // Geometries are visited in the order produced by ItemComparator(3), not in layout order,
        // and the first one that matches wins.
        Iterator iterator = J1.o_2.l0(new J1.E_2((List) buttonHits), new ItemComparator(3)).iterator();
        DrawControlGeometry hit = null;
        while (iterator.hasNext()) {
            DrawControlGeometry geometry = (DrawControlGeometry) iterator.next();
            TouchControl control = geometry.control;
            // While a d-pad group exists, its members are handled through the group bounds in
            // onTouchEvent instead.
            if (activeGroup != null && ControllerPainter.isDpadControl(control)) {
                continue;
            }
            if (hideSticks && isStick(control.kind) || !geometry.frame.contains(x, y)) {
                continue;
            }
            // Rectangular controls and controls in dpadMode accept any point inside their bounds.
            // Round controls also need the point to be within radius of the centre. With radius
            // 50, a touch 45 px right and 45 px down is about 63.6 px away and misses, even though
            // it is inside the square bounds.
            if (!control.round || control.moveWithDpadRing) {
                hit = geometry;
                break;
            }
            float dx = x - geometry.cx;
            float dy = y - geometry.cy;
            float radius = geometry.radius;
            if (dy * dy + dx * dx <= radius * radius) {
                hit = geometry;
                break;
            }
        }
        if (hit != null) {
            return hit.control;
        }
        return null;
    }

    /**
     * Returns true only when it actually clears menuHeld. That lets callers know the menu was just
     * released, so they can reschedule the status poll.
     */
    public final boolean releaseMenuIfIdle() {
        if (menuHeld) {
            Collection pointers = activePointers.values();
            for (Object value : pointers) {
                TouchPointer pointer = (TouchPointer) value;
                List controls = layout.controls;
                // Any active pointer whose control id matches a pause control keeps the menu held,
                // whatever the pointer's source.
                if (controls.isEmpty()) {
                    continue;
                }
                for (Object item : controls) {
                    TouchControl control = (TouchControl) item;
                    if (W1.j_2.a(control.id, pointer.controlId) && isPauseControl(control)) {
                        return false;
                    }
                }
            }
            menuHeld = false;
            // The release time goes into changedAt before callbacks are notified, so listeners and
            // remainingMillis measure from this moment.
            long now = SystemClock.uptimeMillis();
            SleepTimer timer = this.menuButtonVisibility;
            timer.paused = false;
            timer.startTime = now;
            timer.runCallbacks();
            return true;
        }
        return false;
    }

    public final void applyOverlayState() {
        float alpha;
        // A view that is not visible gets alpha 0, which skips all per-control updates below apart
        // from the alpha itself.
        if (getVisibility() == VISIBLE) {
            alpha = v2.c_2.m(v2.c_2.m(fadeAlpha, 0.0F, 1.0F) * opacity, 0.0F, 1.0F);
        } else {
            alpha = 0.0F;
        }
        Collection pointers = activePointers.values();
        String focusedId = tapState.armedId;
        ItemGroups state = this.controlState;
        // changed starts true on the first call, or whenever the combined alpha differs from the
        // cached one.
        boolean changed = !(state.hasState && state.alpha == alpha);
        state.hasState = true;
        state.alpha = alpha;
        // At zero alpha the touched, pressed and stick values keep whatever they held before,
        // because nothing is drawn until alpha rises again.
        if (!(alpha <= 0.0F)) {
            if (!W1.j_2.a(state.focusedId, focusedId)) {
                changed = true;
            }
            state.focusedId = focusedId;
            // All states are cleared first, so a control whose finger lifted is reported as
            // released.
            for (TouchState touchState : state.states) {
                touchState.touched = false;
                touchState.pointer = null;
            }
            int dpadMask = 0;
            for (Object value : pointers) {
                TouchPointer pointer = (TouchPointer) value;
                // In grouped mode the group's mask is the union of every pointer's d-pad mask. Two
                // fingers holding up and left give 1|4 = 5.
                if (state.grouped) {
                    Integer mask = pointer.buttonMaskOverride;
                    dpadMask |= mask != null ? mask.intValue() : 0;
                }
                // statesById maps a control id to every TouchState for that id. Pointers with no
                // matching state, such as native move/look pointers, are skipped.
                TouchState[] matches = (TouchState[]) ((Map) state.statesById).get(pointer.controlId);
                if (matches == null) {
                    continue;
                }
                for (TouchState touchState : matches) {
                    touchState.touched = true;
                    // Only pointers on controls give a stick position. Other pointers mark the
                    // state as touched without moving a stick.
                    if (pointer.role == TouchSource.Control) {
                        touchState.pointer = pointer;
                    }
                }
            }
            for (TouchState touchState : state.states) {
                TouchControl control = touchState.control;
                // Pause is never drawn as pressed, even while a finger holds it.
                boolean pressed = touchState.touched && control.kind != ButtonKind.Pause;
                if (touchState.pressed != pressed) {
                    changed = true;
                }
                touchState.pressed = pressed;
                ButtonKind kind = control.kind;
                if (kind == ButtonKind.LeftStick || kind == ButtonKind.RightStick) {
                    TouchPointer pointer = touchState.pointer;
                    float stickX;
                    float stickY;
                    if (pointer != null) {
                        // The stick offset is divided by the half size (floored at 0.0001),
                        // limited to the unit circle, and its y is negated. With a control at x
                        // 0.5, width 0.2, and a pointer at 0.65, the raw x is 1.5 and the length
                        // is 1.5, so the stored stickX is 1.0.
                        float halfWidth = control.width / 2.0F;
                        if (halfWidth < 0.0001F) {
                            halfWidth = 0.0001F;
                        }
                        stickX = (pointer.x - control.centerX) / halfWidth;
                        float halfHeight = control.height / 2.0F;
                        if (halfHeight < 0.0001F) {
                            halfHeight = 0.0001F;
                        }
                        float rawY = (pointer.y - control.centerY) / halfHeight;
                        float length = (float) Math.sqrt(rawY * rawY + stickX * stickX);
                        if (length > 1.0F) {
                            stickX /= length;
                            rawY /= length;
                        }
                        stickY = -rawY;
                    } else {
                        stickY = 0.0F;
                        stickX = 0.0F;
                    }
                    if (touchState.stickX != stickX || touchState.stickY != stickY) {
                        changed = true;
                    }
                    touchState.stickX = stickX;
                    touchState.stickY = stickY;
                }
            }
            if (state.grouped) {
                if (state.dpadMask != dpadMask) {
                    changed = true;
                }
                state.dpadMask = dpadMask;
            }
        }
        // Only a real change triggers a redraw, so repeated calls during ACTION_MOVE on a button
        // cost nothing.
        if (changed) {
            invalidate();
        }
    }

    public final SleepTimer getMenuButtonVisibility() {
        return menuButtonVisibility;
    }

    /**
     * Turns the current pointers and gesture tracks into one TouchResolvedState, then decides
     * whether to run again in 16 ms. It is called from every touch event, from reset and
     * visibility changes, and from frameRunnable.
     */
    public final void emitFrame() {
        TouchEventListener dispatcher = this.touchDispatcher;
        frameCount++;
        TouchLayout currentLayout = layout;
        Collection pointers = activePointers.values();
        int frame = frameCount;
        long now = SystemClock.uptimeMillis();
        SqlTextBuilder.FrameBuilder builder = this.frameBuilder;
        Iterable controls = currentLayout.controls;
        // Control id to control map. If two controls share an id, the later one wins.
        int capacity = J1.C_2.H(J1.q_2.Q(controls));
        LinkedHashMap controlsById = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Object item : controls) {
            controlsById.put(((TouchControl) item).id, item);
        }
        HashSet activeIds = new HashSet<>();
        for (Object value : pointers) {
            activeIds.add(((TouchPointer) value).id);
        }
        LinkedHashMap held = (LinkedHashMap) builder.heldGestures;
        // Each held gesture track is checked by a TouchTrackFilter built from the live pointer
        // ids, the control map, the builder and the current time. Tracks for which it returns true
        // are removed before new presses are read.
        V1.c_2 staleFilter = new TouchTrackFilter(activeIds, controlsById, builder, now);
        Iterator heldIterator = held.entrySet().iterator();
        while (heldIterator.hasNext()) {
            if ((Boolean) staleFilter.g(heldIterator.next())) {
                heldIterator.remove();
            }
        }
        ArrayList pending = (ArrayList) builder.pendingTaps;
        J1.u_2.T(pending, new TimestampFilter(now));
        HashMap recent = (HashMap) builder.recentReleases;
        Iterator recentIterator = recent.entrySet().iterator();
        while (recentIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) recentIterator.next();
            // Releases older than 340 ms are dropped, which sets the double-tap window. A release
            // at 1000 ms still pairs with a press at 1300 ms, but at 1400 ms it is gone before the
            // lookup.
            if (now - ((TapEvent) entry.getValue()).timeMs > 340L) {
                recentIterator.remove();
            }
        }
        W1.r_2 buttons = new W1.r_2();
        W1.r_2 leftTrigger = new W1.r_2();
        W1.r_2 rightTrigger = new W1.r_2();
        W1.p_2 guidePressed = new W1.p_2();
        W1.p_2 menuPressed = new W1.p_2();
        // Pending presses keep the frame loop alive until they expire, and they add their action
        // even though no finger is on them any more.
        builder.needsFrame = !pending.isEmpty();
        for (Object item : pending) {
            TouchControl control = ((PendingPress) item).control;
            SqlTextBuilder.FrameBuilder.accumulate(buttons, leftTrigger, rightTrigger, guidePressed, menuPressed,
                    control.action, control);
        }
        // Move and look start neutral, and their scales start at 1, because each control pointer
        // multiplies in its own scale.
        float moveX = 0.0F;
        float moveScale = 1.0F;
        float moveY = 0.0F;
        float lookX = 0.0F;
        float lookScale = 1.0F;
        float lookY = 0.0F;
        for (Object value : pointers) {
            TouchPointer pointer = (TouchPointer) value;
            TouchSource source = pointer.role;
            // Native pointers carry axes that onTouchEvent already computed. They are copied as
            // they are, and the last pointer of each source wins.
            if (source != TouchSource.Control) {
                float axisY = pointer.axisY;
                float axisX = pointer.axisX;
                if (source == TouchSource.NativeMove) {
                    moveY = axisY;
                    moveX = axisX;
                } else {
                    lookY = axisY;
                    lookX = axisX;
                }
                continue;
            }
            // A pointer whose control is no longer in the layout adds nothing.
            TouchControl control = (TouchControl) controlsById.get(pointer.controlId);
            if (control == null) {
                continue;
            }
            Integer pointerId = pointer.id;
            Object existing = held.get(pointerId);
            float pointerScale = pointer.pointsPerUnit;
            float py = pointer.y;
            float px = pointer.x;
            TouchSecondaryBehavior gesture = control.secondaryBehavior;
            // A gesture track is created the first time a pointer is seen, and the same track is
            // reused on later frames.
            if (existing == null) {
                ScrollState created = new ScrollState(pointer, now);
                // Any earlier release of this control is consumed here, whether or not it is used,
                // so one release can pair with at most one new press.
                TapEvent previous = (TapEvent) recent.remove(control.id);
                // For double_tap, the new press triggers at once when it lands within 24 units of
                // the previous release, after scaling by pointer.pointsPerUnit. With points 2 units apart,
                // a scale of 5 gives 10 and triggers, while a scale of 15 gives 30 and does not.
                if (W1.j_2.a(gesture.trigger, "double_tap") && previous != null
                        && (float) Math.hypot(px - previous.x, py - previous.y) * pointerScale <= 24.0F) {
                    created.triggered = true;
                }
                // For double_tap_forward, the track is armed only when the previous release of
                // this control was marked forward.
                if (W1.j_2.a(gesture.trigger, "double_tap_forward") && previous != null && previous.forward) {
                    created.forwardArmed = true;
                }
                held.put(pointerId, created);
                existing = created;
            }
            ScrollState track = (ScrollState) existing;
            Integer dpadMask = pointer.buttonMaskOverride;
            // D-pad pointers only add their direction mask. They skip gestures and axes, but their
            // track time is still updated.
            if (dpadMask != null) {
                buttons.d = dpadMask.intValue() | buttons.d;
                track.last = pointer;
                track.lastTime = now;
                continue;
            }
            long elapsed = now - track.startTime;
            TouchPointer start = track.start;
            float startX = start.x;
            float startY = start.y;
            // distance is in layout units multiplied by target.units / density, which is view
            // pixels per density unit, so thresholds behave the same on any screen density.
            float distance = (float) Math.hypot(px - startX, py - startY) * pointerScale;
            ButtonKind kind = control.kind;
            boolean stick = kind == ButtonKind.LeftStick || kind == ButtonKind.RightStick;
            I1.h_2 stickVector = StickMath.stickVector(control, pointer);
            Object vectorX = stickVector.d;
            Object vectorY = stickVector.e;
            // A flick counts only on sticks, within 340 ms of the press, with the stick vector's y
            // at least 0.58 and its x magnitude at most 0.58.
            boolean flickForward = stick && elapsed <= 340L && ((Number) vectorY).floatValue() >= 0.58F
                    && Math.abs(((Number) vectorX).floatValue()) <= 0.58F;
            String type = gesture.trigger;
            float holdSeconds = gesture.holdSeconds;
            switch (type) {
                case "hold_drag":
                    // hold_drag needs both the hold time and the drag distance. With holdSeconds
                    // 0.5, the threshold is 500 ms.
                    if (elapsed >= (long) (1000 * holdSeconds) && distance >= gesture.dragThresholdPoints) {
                        track.triggered = true;
                    }
                    break;
                case "hold":
                    if (elapsed >= (long) (1000 * holdSeconds)) {
                        track.triggered = true;
                    }
                    break;
                // Only a flick on a press that was armed by an earlier forward release triggers.
                // forwardDetected records this flick for the track.
                case "double_tap_forward":
                    if (flickForward) {
                        if (track.forwardArmed) {
                            track.triggered = true;
                        }
                        track.forwardDetected = true;
                    }
                    break;
                default:
                    break;
            }
            boolean noGesture = W1.j_2.a(type, "none");
            String mode = gesture.action;
            boolean gestureLook = gesture.enablesRelativeLook;
            String gestureStickMode = gesture.analogOutput;
            // A gesture only matters if its type is not none and it does something: a button
            // action, a stick mode, or look.
            boolean hasGestureAction = !noGesture
                    && (!W1.j_2.a(mode, "none") || !W1.j_2.a(gestureStickMode, "none") || gestureLook);
            boolean triggered = track.triggered;
            boolean gestureActive = triggered && hasGestureAction;
            // fired latches to true once the gesture has been active at any time during this
            // press.
            track.fired = track.fired || gestureActive;
            // Keep frames coming until a pending hold gesture can trigger.
            if (hasGestureAction && !triggered && J1.p_2.L(new String[]{"hold", "hold_drag"}).contains(type)
                    && elapsed < (long) (holdSeconds * 1000)) {
                builder.needsFrame = true;
            }
            // The gesture's action is added with no control, separate from the control's own
            // action.
            if (gestureActive) {
                SqlTextBuilder.FrameBuilder.accumulate(buttons, leftTrigger, rightTrigger, guidePressed, menuPressed,
                        gesture.action, null);
            }
            // The control's own press is added unless FrameBuilder.suppressesPress says otherwise,
            // or unless an active gesture replaces it without keepPressOnGesture. Sticks pass this
            // test but are filtered out again below.
            boolean pressControl = !SqlTextBuilder.FrameBuilder.suppressesPress(control)
                    && (!gestureActive || control.holdWhileCaptured || stick);
            float height = control.height;
            float width = control.width;
            boolean dpadFromStick;
            // A stick in dpadMode acts as a d-pad for the whole touch when the press began beyond
            // 0.64 of its normalised radius. The direction uses the same 16% dead zone and 48%
            // rule as dpadDirection. Starting at normalised (0.7, 0) gives d-pad, while starting
            // at (0.3, 0.3) gives length 0.42 and stays a stick.
            if (stick && control.moveWithDpadRing) {
                float centerX = control.centerX;
                float halfWidth = width * 0.5F;
                float centerY = control.centerY;
                float halfHeight = height * 0.5F;
                dpadFromStick = (float) Math.hypot((startX - centerX) / halfWidth,
                        (startY - centerY) / halfHeight) > 0.64F;
                if (dpadFromStick) {
                    int current = buttons.d;
                    float dx = (px - centerX) / halfWidth;
                    float dy = (py - centerY) / halfHeight;
                    float max = Math.max(Math.abs(dx), Math.abs(dy));
                    int direction;
                    if (max < 0.16F) {
                        direction = 0;
                    } else {
                        float threshold = max * 0.48F;
                        if (Math.abs(dx) >= threshold) {
                            if (dx < 0.0F) {
                                direction = 4;
                            } else {
                                direction = 8;
                            }
                        } else {
                            direction = 0;
                        }
                        if (Math.abs(dy) >= threshold) {
                            direction |= dy < 0.0F ? 1 : 2;
                        }
                    }
                    buttons.d = current | direction;
                }
            } else {
                dpadFromStick = false;
            }
            // A stick press never adds its own action here. Only the stick axes come from it.
            if (pressControl && !stick) {
                SqlTextBuilder.FrameBuilder.accumulate(buttons, leftTrigger, rightTrigger, guidePressed, menuPressed,
                        control.action, control);
            }
            boolean touchLook = control.enablesRelativeLook;
            String dragMode = control.dragOutput;
            // The axis mode is chosen in priority order. First comes an active gesture's stick
            // mode. Next, an active gesture whose action is move or look keeps that action.
            // Otherwise look is used if gesture look, touchLook or dragMode look applies, then
            // move if dragMode is move. Failing all of these, the left stick moves, other sticks
            // look, and non-sticks or d-pad sticks produce no axes.
            if (gestureActive && !W1.j_2.a(gestureStickMode, "none")) {
                mode = gestureStickMode;
            } else if (!gestureActive || !J1.p_2.L(new String[]{"move", "look"}).contains(mode)) {
                if ((!gestureActive || !gestureLook) && !touchLook && !W1.j_2.a(dragMode, "look")) {
                    if (!W1.j_2.a(dragMode, "move")) {
                        if (!stick || dpadFromStick) {
                            mode = "none";
                        } else if (kind != ButtonKind.LeftStick) {
                            mode = "look";
                        } else {
                            mode = "move";
                        }
                    } else {
                        mode = "move";
                    }
                } else {
                    mode = "look";
                }
            }
            if (!W1.j_2.a(mode, "none")) {
                TouchAnalogTuning tuning;
                // Gesture tuning is used only while the gesture itself drives the stick or look.
                // Otherwise the control's own tuning applies.
                if (gestureActive && (!W1.j_2.a(gestureStickMode, "none") || gestureLook)) {
                    tuning = gesture.analogTuning;
                } else {
                    tuning = control.analogTuning;
                }
                // Relative look integrates finger motion between frames instead of measuring the
                // offset from a centre.
                boolean relative = W1.j_2.a(mode, "look") && (touchLook || W1.j_2.a(dragMode, "look")
                        || gestureActive && (gestureLook || W1.j_2.a(gestureStickMode, "look")));
                // The frame time is floored at 1 ms, so the speed and smoothing exponents never
                // divide by zero.
                long frameMillis = now - track.lastTime;
                if (frameMillis < 1L) {
                    frameMillis = 1L;
                }
                float seconds = frameMillis / 1000.0F;
                I1.h_2 raw;
                if (relative) {
                    float sensitivity;
                    if (gestureActive) {
                        sensitivity = gesture.relativeLookScale;
                    } else {
                        sensitivity = control.relativeLookScale;
                    }
                    // Relative deltas are taken from the previous sample, multiplied by
                    // pointerScale, divided by 24 and multiplied by sensitivity, with y inverted.
                    // Moving 12 units right at scale 2 with sensitivity 1 gives 1.0.
                    Float deltaX = (px - track.last.x) * pointerScale / 24.0F * sensitivity;
                    Float deltaY = (track.last.y - py) * pointerScale / 24.0F * sensitivity;
                    raw = new I1.h_2(deltaX, deltaY);
                } else if (stick) {
                    // The stick vector is divided by the range value returned by v2.c_2.m, so a
                    // range below 1 makes the same finger offset produce a larger raw axis.
                    float range = v2.c_2.m(tuning.activationRadius, 0.05F, 1.0F);
                    Float stickX = ((Number) vectorX).floatValue() / range;
                    Float stickY = ((Number) vectorY).floatValue() / range;
                    raw = new I1.h_2(stickX, stickY);
                } else {
                    // Non-stick drags measure from where the press began, normalised by the
                    // control's half size with a floor of 0.001.
                    float halfWidth = width * 0.5F;
                    if (halfWidth < 0.001F) {
                        halfWidth = 0.001F;
                    }
                    Float dragX = (px - startX) / halfWidth;
                    float halfHeight = height * 0.5F;
                    if (halfHeight < 0.001F) {
                        halfHeight = 0.001F;
                    }
                    Float dragY = (startY - py) / halfHeight;
                    raw = new I1.h_2(dragX, dragY);
                }
                TouchPointer last = track.last;
                // Speed is the travel since the last frame, in control sizes per second. Moving
                // 0.1 units on a control whose smaller side is 0.2, over 16 ms, gives 0.5 / 0.016
                // = 31.25.
                float travel = (float) Math.hypot(px - last.x, py - last.y);
                float minSize = Math.min(width, height);
                if (minSize < 0.001F) {
                    minSize = 0.001F;
                }
                float speed = travel / minSize / seconds;
                float axisX = ((Number) raw.d).floatValue();
                float axisY = ((Number) raw.e).floatValue();
                if (tuning.invertX) {
                    axisX = -axisX;
                }
                if (tuning.invertY) {
                    axisY = -axisY;
                }
                float magnitude = (float) Math.hypot(axisX, axisY);
                float deadZone = v2.c_2.m(tuning.deadzone, 0.0F, 0.95F);
                float acceleration = tuning.accelerationScale;
                I1.h_2 shaped;
                // Input at or below the dead zone gives zero. Above it, (magnitude - deadZone) /
                // (1 - deadZone), passed with bounds 0 and 1 to v2.c_2.m, replaces the magnitude.
                // For example, magnitude 0.6 with dead zone 0.2 gives 0.4 / 0.8 = 0.5 before it is
                // divided by magnitude.
                if (!(magnitude <= deadZone) && magnitude != 0.0F) {
                    float one = 1;
                    float rescale = v2.c_2.m((magnitude - deadZone) / (one - deadZone), 0.0F, 1.0F) / magnitude;
                    float scaledX = v2.c_2.m(tuning.horizontalScale, 0.1F, 4.0F) * rescale * axisX;
                    float scaledY = v2.c_2.m(tuning.verticalScale, 0.1F, 4.0F) * rescale * axisY;
                    // The diagonal factor is 1 + (boost - 1) * minor / major. Pure axis input is
                    // unchanged, and equal x and y with a boost of 1.5 are both multiplied by 1.5.
                    float major = Math.max(Math.abs(scaledX), Math.abs(scaledY));
                    float diagonal;
                    if (major == 0.0F) {
                        diagonal = 1.0F;
                    } else {
                        float boost = v2.c_2.m(tuning.diagonalScale, 0.1F, 4.0F) - one;
                        diagonal = Math.min(Math.abs(scaledX), Math.abs(scaledY)) * boost / major + one;
                    }
                    float diagonalX = scaledX * diagonal;
                    float diagonalY = scaledY * diagonal;
                    float length = (float) Math.hypot(diagonalX, diagonalY);
                    if (length == 0.0F) {
                        Float zeroX = 0.0F;
                        Float zeroY = 0.0F;
                        shaped = new I1.h_2(zeroX, zeroY);
                    } else {
                        // The curve raises the length, capped at 1, to the curve exponent, and
                        // applies that as a ratio. Acceleration adds up to accelerationGain times
                        // speed / 80, so at speed 40 the gain rises by half of accelerationGain.
                        float curve = (float) Math.pow(Math.min(length, 1.0F), v2.c_2.m(tuning.responseCurve, 0.1F, 4.0F))
                                / length;
                        float accelerationGain = v2.c_2.m(acceleration, 0.0F, 2.0F);
                        float gain = (v2.c_2.m(speed / 80, 0.0F, 1.0F) * accelerationGain + one) * curve;
                        float outX = diagonalX * gain;
                        float outY = diagonalY * gain;
                        float outLength = (float) Math.hypot(outX, outY);
                        float maxOutput = v2.c_2.m(tuning.maxOutput, 0.1F, 1.0F);
                        // The final vector is shortened to maxOutput, keeping its direction.
                        if (outLength > maxOutput) {
                            float ratio = maxOutput / outLength;
                            outX *= ratio;
                            outY *= ratio;
                        }
                        Float shapedX = outX;
                        Float shapedY = outY;
                        shaped = new I1.h_2(shapedX, shapedY);
                    }
                } else {
                    Float zeroX = 0.0F;
                    Float zeroY = 0.0F;
                    shaped = new I1.h_2(zeroX, zeroY);
                }
                // retain = smoothing^(seconds*60), so smoothing is defined per 60 Hz frame and
                // does not depend on the real frame rate. Smoothing 0.5 keeps about half the old
                // value after 16.7 ms and a quarter after 33 ms.
                float smoothing = v2.c_2.m(tuning.smoothing, 0.0F, 0.95F);
                float retain;
                if (smoothing == 0.0F) {
                    retain = 0.0F;
                } else {
                    retain = (float) Math.pow(smoothing, seconds * 60);
                }
                float previousX = track.smoothX * retain;
                Object targetX = shaped.d;
                float blend = 1 - retain;
                track.smoothX = ((Number) targetX).floatValue() * blend + previousX;
                float previousY = track.smoothY * retain;
                Object targetY = shaped.e;
                track.smoothY = ((Number) targetY).floatValue() * blend + previousY;
                // Relative look snaps to exactly zero once its residue falls below 0.0001, so the
                // animation loop can stop.
                if (relative) {
                    if (Math.abs(track.smoothY) + Math.abs(track.smoothX) <= 0.0001F) {
                        track.smoothX = 0.0F;
                        track.smoothY = 0.0F;
                    }
                }
                // Each pointer overwrites move or look, so with two pointers in the same mode the
                // later one in the map decides.
                if (W1.j_2.a(mode, "move")) {
                    moveX = track.smoothX;
                    moveY = track.smoothY;
                } else {
                    lookX = track.smoothX;
                    lookY = track.smoothY;
                }
                // Keep animating while relative look or smoothing still has motion to settle.
                boolean animate;
                // needsFrame is overwritten per axis pointer, but a true value coming in always
                // stays true.
                if (builder.needsFrame) {
                    animate = true;
                } else if (relative && Math.abs(track.smoothY) + Math.abs(track.smoothX) > 0.0001F) {
                    animate = true;
                } else if (smoothing > 0.0F
                        && Math.abs(track.smoothY - ((Number) targetY).floatValue())
                        + Math.abs(track.smoothX - ((Number) targetX).floatValue()) > 0.0001F) {
                    animate = true;
                } else {
                    animate = speed > 0.0F && acceleration > 0.0F;
                }
                builder.needsFrame = animate;
            }
            // Per-control scales multiply across all control pointers, so two fingers on controls
            // with a move scale of 2 give 4.
            moveScale *= v2.c_2.m(control.heldMoveScale, 0.25F, 4.0F);
            lookScale *= v2.c_2.m(control.heldLookScale, 0.25F, 4.0F);
            // The track's last sample is updated only after use, so the next frame's deltas and
            // speed are measured from this frame.
            track.last = pointer;
            track.lastTime = now;
        }
        int buttonBits = buttons.d;
        // Triggers are passed with bounds 0 and 255 to v2.c_2.n, and the axes are multiplied by
        // their combined scales before FrameBuilder.toAxis.
        int left = v2.c_2.n(leftTrigger.d, 0, 255);
        int right = v2.c_2.n(rightTrigger.d, 0, 255);
        int moveAxisX = SqlTextBuilder.FrameBuilder.toAxis(moveX * moveScale);
        int moveAxisY = SqlTextBuilder.FrameBuilder.toAxis(moveY * moveScale);
        int lookAxisX = SqlTextBuilder.FrameBuilder.toAxis(lookX * lookScale);
        int lookAxisY = SqlTextBuilder.FrameBuilder.toAxis(lookY * lookScale);
        pointers.isEmpty();
        boolean guide = guidePressed.d;
        boolean menu = menuPressed.d;
        boolean visible = getVisibility() == VISIBLE;
        TouchResolvedState inputState = new TouchResolvedState(frame, buttonBits, left, right, moveAxisX, moveAxisY,
                lookAxisX, lookAxisY, visible, guide, menu);
        // The menu request fires only on the frame where menu turns on, not on every frame while
        // it stays on.
        if (menu && !wasGroupLinked) {
            dispatcher.onDown();
        }
        wasGroupLinked = menu;
        dispatcher.onSelect(inputState);
        Handler frameQueue = this.frameHandler;
        PeriodicTask task = frameRunnable;
        // Any pending frame callback is removed first, so at most one is ever queued. A new one is
        // posted only while motion remains and the view is visible.
        frameQueue.removeCallbacks(task);
        if (builder.needsFrame && getVisibility() == VISIBLE) {
            frameQueue.postDelayed(task, 16L);
        }
    }

    /**
     * Without a size there is nothing to place, so geometry is emptied and the grouped state is
     * dropped.
     */
    public final void rebuildButtons() {
        int width = getWidth();
        int height = getHeight();
        ItemGroups state = this.controlState;
        if (width > 0 && height > 0) {
            // Tap arming is cleared because the armed control may move or disappear in the new
            // geometry.
            clearTapState();
            Iterable controls = layout.controls;
            ArrayList geometries = new ArrayList<>(J1.q_2.Q(controls));
            for (Object item : controls) {
                TouchControl control = (TouchControl) item;
                Set codes = ControlLayoutHelper.buttonCodes;
                TouchLayout currentLayout = layout;
                float viewWidth = width;
                float viewHeight = height;
                // The centre comes from ControlLayoutHelper.fitSize, and the scale from fitScale
                // multiplied by the user scale. Bounds are the control's size multiplied by that
                // scale around the centre.
                I1.h_2 center = ControlLayoutHelper.fitSize(currentLayout, control, viewWidth, viewHeight);
                float centerX = ((Number) center.d).floatValue();
                float centerY = ((Number) center.e).floatValue();
                float controlScale = ControlLayoutHelper.fitScale(layout, control, viewWidth, viewHeight) * scale;
                float scaledWidth = control.width * controlScale;
                float scaledHeight = control.height * controlScale;
                float halfWidth = scaledWidth / 2.0F;
                float halfHeight = scaledHeight / 2.0F;
                RectF bounds = new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth,
                        centerY + halfHeight);
                // Round controls store a null rect and use radius instead. Label size is scale *
                // 22 passed with bounds 16 and 34.
                geometries.add(new DrawControlGeometry(control, centerX, centerY, controlScale,
                        Math.min(scaledWidth, scaledHeight) / 2.0F, control.round ? null : bounds, bounds,
                        v2.c_2.m(scale * 22.0F, 16.0F, 34.0F)));
            }
            buttonHits = geometries;
            ArrayList dpadGeometries = new ArrayList<>();
            for (Object item : geometries) {
                if (ControllerPainter.isDpadControl(((DrawControlGeometry) item).control)) {
                    dpadGeometries.add(item);
                }
            }
            DpadDrawGeometry group;
            // A group needs at least two d-pad controls, all plain, and all with the same group
            // value. Otherwise they stay separate buttons.
            if (dpadGeometries.size() >= 2) {
                // Only plain d-pad buttons without gestures or custom styles are merged into one pad.
                boolean allPlain = true;
                for (Object item : dpadGeometries) {
                    TouchControl control = ((DrawControlGeometry) item).control;
                    boolean noAction = W1.j_2.a(control.action, "none");
                    if (!((noAction || c2.k_2.J(control.action, "dpad_", false))
                            && W1.j_2.a(control.secondaryBehavior.trigger, "none") && !control.enablesRelativeLook
                            && W1.j_2.a(control.tintStyle, "auto") && control.labelUsesDefault)) {
                        allPlain = false;
                        break;
                    }
                }
                if (!allPlain) {
                    group = null;
                } else {
                    ArrayList groups = new ArrayList<>(J1.q_2.Q(dpadGeometries));
                    for (Object item : dpadGeometries) {
                        groups.add(Integer.valueOf(((DrawControlGeometry) item).control.capturePriority));
                    }
                    // The group bounds are the union of the member bounds, widened to a square
                    // around the same centre. A 200x120 union becomes a 200x200 square.
                    if (J1.o_2.Z(groups).size() == 1) {
                        RectF union = new RectF(((DrawControlGeometry) J1.o_2.b0(dpadGeometries)).frame);
                        Iterator rest = J1.o_2.a0(1, dpadGeometries).iterator();
                        while (rest.hasNext()) {
                            union.union(((DrawControlGeometry) rest.next()).frame);
                        }
                        float side = Math.max(union.width(), union.height());
                        float half = side / 2.0F;
                        group = new DpadDrawGeometry(new RectF(union.centerX() - half, union.centerY() - half,
                                union.centerX() + half, union.centerY() + half), dpadGeometries);
                    } else {
                        group = null;
                    }
                }
            } else {
                group = null;
            }
            activeGroup = group;
            ArrayList visibleControls = new ArrayList<>();
            // Grouped d-pad members and hidden sticks are left out, so controlState only tracks
            // controls that are drawn individually.
            for (Object item : (Iterable) buttonHits) {
                TouchControl control = ((DrawControlGeometry) item).control;
                if (activeGroup != null && ControllerPainter.isDpadControl(control)) {
                    control = null;
                } else if (hideSticks && isStick(control.kind)) {
                    control = null;
                }
                if (control != null) {
                    visibleControls.add(control);
                }
            }
            state.setItems(visibleControls, activeGroup != null);
            return;
        }
        J1.x_2 empty = J1.x_2.d;
        buttonHits = empty;
        activeGroup = null;
        state.setItems(empty, false);
    }

    /**
     * Reads settings once for the display options, then again for the layout, and rebuilds
     * geometry every time.
     */
    public final void reloadSettings() {
        boolean hadHiddenSticks = hideSticks;
        V1.a_2 source = this.settingsSource;
        TouchOverlayConfiguration settings = (TouchOverlayConfiguration) source.a();
        opacity = v2.c_2.m(settings.opacity, 0.0F, 1.0F);
        scale = v2.c_2.m(settings.scale, 0.6F, 1.5F);
        hideSticks = settings.nativeMode;
        stickSensitivity = v2.c_2.m(settings.nativeLookSensitivity, 0.2F, 3.0F);
        autoFade = settings.autoFade;
        long now = SystemClock.uptimeMillis();
        SleepTimer timer = this.menuButtonVisibility;
        boolean enabled = timer.enabled;
        boolean showMenuButton = settings.autoHideMenuButton;
        // Visibility of the menu button is reset only when its enabled flag actually changes. The
        // control is shown again and callbacks are notified.
        if (enabled != showMenuButton) {
            timer.enabled = showMenuButton;
            timer.startTime = now;
            timer.autoRestart = true;
            timer.runCallbacks();
        }
        // Turning auto fade off cancels any pending hide and restores full alpha straight away.
        if (!autoFade) {
            hideHandler.removeCallbacksAndMessages(null);
            fadeAlpha = 1.0F;
        }
        // Toggling hideSticks with fingers down resets everything, because existing pointers
        // belong to the other mode: stick presses or native move/look.
        if (hadHiddenSticks != hideSticks && !activePointers.isEmpty()) {
            resetAll();
        }
        TouchOverlayConfiguration latest = (TouchOverlayConfiguration) source.a();
        layoutName = latest.layoutId;
        layout = latest.layout;
        rebuildButtons();
        applyOverlayState();
        scheduleStatusPoll();
    }

    /**
     * Every call cancels the old timer. A new 5 s hide is posted only when auto fade is on, the
     * view is visible and no finger is down.
     */
    public final void scheduleAutoHide() {
        Handler handler = this.hideHandler;
        handler.removeCallbacksAndMessages(null);
        if (autoFade && getVisibility() == VISIBLE && activePointers.isEmpty()) {
            handler.postDelayed(hideRunnable, 5000L);
        }
    }

    /**
     * Polls only while the view is attached, shown and focused. A null remainingMillis means
     * nothing is pending, so no poll is posted.
     */
    public final void scheduleStatusPoll() {
        Handler handler = this.timerHandler;
        ViewAction poll = this.pollRunnable;
        handler.removeCallbacks(poll);
        if (isAttachedToWindow() && isShown() && hasWindowFocus()) {
            Number delay = menuButtonVisibility.remainingMillis(SystemClock.uptimeMillis());
            if (delay != null) {
                handler.postDelayed(poll, delay.longValue());
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        SleepTimer timer = this.menuButtonVisibility;
        VisibilityListener listener = this.visibilityListener;
        timer.callbacks.add(listener);
        reloadSettings();
        scheduleAutoHide();
        listener.a();
    }

    @Override
    public final void onDetachedFromWindow() {
        // All three handlers are emptied and the listener is removed. resetAll then sends a final
        // frame built from no pointers before the view detaches.
        hideHandler.removeCallbacksAndMessages(null);
        frameHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        SleepTimer timer = this.menuButtonVisibility;
        VisibilityListener listener = this.visibilityListener;
        timer.callbacks.remove(listener);
        resetAll();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Float zero = 0.0F;
        if (!(fadeAlpha <= 0.0F) && !(opacity <= 0.0F)) {
            LinkedHashSet pressed = this.pressedNames;
            pressed.clear();
            LinkedHashMap pointers = this.activePointers;
            for (Object value : pointers.values()) {
                pressed.add(((TouchPointer) value).controlId);
            }
            // Each paint's alpha is its base value multiplied by the combined alpha and truncated.
            // At alpha 0.65, the fill is 55, pressed fill 88, stroke 132 and label 165.
            float alpha = v2.c_2.m(v2.c_2.m(fadeAlpha, 0.0F, 1.0F) * opacity, 0.0F, 1.0F);
            Paint fill = this.fillPaint;
            fill.setAlpha(v2.c_2.n((int) (85 * alpha), 0, 255));
            Paint pressedFill = this.pressedFillPaint;
            pressedFill.setAlpha(v2.c_2.n((int) (136 * alpha), 0, 255));
            Paint stroke = this.strokePaint;
            stroke.setAlpha(v2.c_2.n((int) (204 * alpha), 0, 255));
            Paint label = this.labelPaint;
            label.setAlpha(v2.c_2.n((int) (255 * alpha), 0, 255));
            DpadDrawGeometry group = activeGroup;
            ControllerPainter painter = this.buttonRenderer;
            for (Object item : (Iterable) buttonHits) {
                DrawControlGeometry geometry = (DrawControlGeometry) item;
                if (group != null && ControllerPainter.isDpadControl(geometry.control)) {
                    continue;
                }
                // The pause control is drawn only while the menu button timer reports visible, and
                // hidden sticks are not drawn.
                if ((!hideSticks || !isStick(geometry.control.kind))
                        && (!isPauseControl(geometry.control) || this.menuButtonVisibility.autoRestart)) {
                    TouchControl control = geometry.control;
                    String id = control.id;
                    boolean isPressed = pressed.contains(id);
                    RectF bounds = geometry.frame;
                    drawing: {
                        if (activeGroup != null && ControllerPainter.isDpadControl(control)) {
                            painter.drawDpad(canvas, bounds, isPressed ? control.buttonMask : 0,
                                    control.visualOpacity * alpha);
                            break drawing;
                        }
                        ButtonKind kind = control.kind;
                        if (isStick(kind)) {
                            // If several control pointers sit on the same stick, the last one in
                            // the map sets the drawn knob position.
                            Object found = null;
                            for (Object value : pointers.values()) {
                                TouchPointer pointer = (TouchPointer) value;
                                if (pointer.role == TouchSource.Control && W1.j_2.a(pointer.controlId, id)) {
                                    found = value;
                                }
                            }
                            TouchPointer stickPointer = (TouchPointer) found;
                            I1.h_2 vector;
                            if (stickPointer != null) {
                                vector = StickMath.stickVector(control, stickPointer);
                            } else {
                                vector = new I1.h_2(zero, zero);
                            }
                            float stickX = ((Number) vector.d).floatValue();
                            float stickY = ((Number) vector.e).floatValue();
                            // A true result from drawStick means the stick is fully drawn.
                            // Otherwise it falls through to drawButton and then to the plain
                            // shapes.
                            if (this.buttonRenderer.drawStick(canvas, control, bounds, stickX, stickY, isPressed,
                                    alpha)) {
                                break drawing;
                            }
                        }
                        // Plain circles or rounded rectangles are drawn only when the painter does
                        // not draw the button itself. The pressed fill shows a held control.
                        if (!this.buttonRenderer.drawButton(canvas, control, bounds, isPressed, alpha)) {
                            Paint paint;
                            if (isPressed) {
                                paint = pressedFill;
                            } else {
                                paint = fill;
                            }
                            boolean round = control.round;
                            float centerY = geometry.cy;
                            float centerX = geometry.cx;
                            if (round) {
                                float radius = geometry.radius;
                                canvas.drawCircle(centerX, centerY, radius, paint);
                                canvas.drawCircle(centerX, centerY, radius, stroke);
                                if (kind == ButtonKind.LeftStick || kind == ButtonKind.RightStick) {
                                    canvas.drawCircle(centerX, centerY, radius * 0.42F, stroke);
                                }
                            } else {
                                RectF rect = geometry.rect;
                                if (rect == null) {
                                    break drawing;
                                }
                                canvas.drawRoundRect(rect, 10.0F, 10.0F, paint);
                                canvas.drawRoundRect(rect, 10.0F, 10.0F, stroke);
                            }
                            if (!control.labelHidden) {
                                label.setTextSize(geometry.textSize);
                                // The baseline sits 0.35 of the text size below the centre, which
                                // puts a centre-aligned label roughly in the middle.
                                float baseline = label.getTextSize() * 0.35F + centerY;
                                canvas.drawText(control.label, centerX, baseline, label);
                            }
                        }
                    }
                    // The pause control waiting for a second tap gets a focus ring around its
                    // bounds.
                    if (W1.j_2.a(tapState.armedId, id)) {
                        canvas.drawRoundRect(bounds, 4.0F, 4.0F, focusPaint);
                    }
                }
            }
            // The merged pad is drawn after everything else. Its mask is the union of all d-pad
            // pointers, and its alpha uses the lowest opacity among its members.
            if (group != null) {
                int mask = 0;
                for (Object value : pointers.values()) {
                    Number dpadMask = ((TouchPointer) value).buttonMaskOverride;
                    if (dpadMask != null) {
                        mask = dpadMask.intValue() | mask;
                    }
                }
                Iterator members = group.controls.iterator();
                Float minOpacity;
                if (!members.hasNext()) {
                    minOpacity = null;
                } else {
                    float lowest = ((DrawControlGeometry) members.next()).control.visualOpacity;
                    while (members.hasNext()) {
                        lowest = Math.min(lowest, ((DrawControlGeometry) members.next()).control.visualOpacity);
                    }
                    minOpacity = lowest;
                }
                float groupAlpha = alpha * (minOpacity != null ? minOpacity.floatValue() : 1.0F);
                painter.drawDpad(canvas, group.frame, mask, groupAlpha);
            }
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (oldWidth > 0 && oldHeight > 0 && (width != oldWidth || height != oldHeight)) {
            resetAll();
        }
        rebuildButtons();
        applyOverlayState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TouchEventListener dispatcher = this.touchDispatcher;
        // Every event is forwarded to the dispatcher first, whatever the overlay then does with
        // it.
        dispatcher.onTouchEvent(event);
        // Any touch cancels the pending auto-hide and brings the overlay back to full alpha.
        hideHandler.removeCallbacksAndMessages(null);
        if (fadeAlpha != 1.0F) {
            fadeAlpha = 1.0F;
            applyOverlayState();
        }
        int actionMasked = event.getActionMasked();
        HashMap tapTimes = lastTapTimes;
        LinkedHashMap pointers = this.activePointers;
        TouchSource nativeSource = TouchSource.NativeLook;
        ControlSpec tap = tapState;
        boolean doubleTapped = false;
        boolean menuPressed = false;
        if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            // The action index is limited to the valid pointer range before use.
            int index = v2.c_2.n(event.getActionIndex(), 0, event.getPointerCount() - 1);
            TouchControl touched = hitTestButton(event.getX(index), event.getY(index));
            // Pressing pause holds the menu and shows its button. If the button was hidden, tap
            // state is cleared, so that press only reveals it and cannot complete a double tap.
            if (touched != null && isPauseControl(touched)) {
                SleepTimer timer = this.menuButtonVisibility;
                if (!timer.autoRestart) {
                    clearTapState();
                }
                this.menuHeld = true;
                long now = SystemClock.uptimeMillis();
                timer.paused = true;
                timer.startTime = now;
                timer.autoRestart = true;
                timer.runCallbacks();
                menuPressed = true;
            }
            // Only the first finger down starts tap tracking. A second finger coming down cancels
            // any tap in progress.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                String pauseId = touched != null && isPauseControl(touched) ? touched.id : null;
                float downX = event.getX(index);
                float downY = event.getY(index);
                tap.downId = pauseId;
                tap.downX = downX;
                tap.downY = downY;
                // The down is a second tap when it lands on the pause control that is already
                // armed. Any other down disarms.
                boolean secondTap = pauseId != null && W1.j_2.a(tap.armedId, pauseId);
                tap.secondTap = secondTap;
                if (!secondTap) {
                    tap.armedId = null;
                }
                trackedPointerId = event.getPointerId(index);
            } else {
                clearTapState();
            }
            DpadDrawGeometry group = activeGroup;
            TouchControl hit = hitTestButton(event.getX(index), event.getY(index));
            down: {
                grouped: {
                    // Inside the group bounds, a control whose group value is higher than that of
                    // the first d-pad member takes the touch. Otherwise the finger becomes a d-pad
                    // pointer at the first member's position, carrying the direction mask from
                    // dpadDirection.
                    if (group != null) {
                        float x = event.getX(index);
                        float y = event.getY(index);
                        RectF groupBounds = group.frame;
                        if (groupBounds.contains(x, y)) {
                            ArrayList members = group.controls;
                            if (hit != null) {
                                TouchControl first = ((DrawControlGeometry) J1.o_2.b0(members)).control;
                                if (hit.capturePriority > first.capturePriority) {
                                    break grouped;
                                }
                            }
                            DrawControlGeometry firstMember = (DrawControlGeometry) J1.o_2.c0(members);
                            if (firstMember != null) {
                                TouchControl dpad = firstMember.control;
                                Integer key = event.getPointerId(index);
                                int pointerId = event.getPointerId(index);
                                float pressure = event.getPressure(index);
                                Integer direction = dpadDirection(groupBounds, event.getX(index), event.getY(index));
                                pointers.put(key, new TouchPointer(pointerId, dpad.id, dpad.centerX, dpad.centerY, pressure,
                                        direction, null, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 16320));
                            }
                            break down;
                        }
                    }
                }
                // A control press stores the touch in layout units, with scale = control view
                // scale / density, which emitFrame uses to measure distances in density units.
                if (hit != null) {
                    DrawControlGeometry target = null;
                    for (Object item : (Iterable) buttonHits) {
                        if (W1.j_2.a(((DrawControlGeometry) item).control.id, hit.id)) {
                            target = (DrawControlGeometry) item;
                            break;
                        }
                    }
                    if (target != null) {
                        I1.h_2 point = toLayoutPoint(target, event.getX(index), event.getY(index));
                        float layoutX = ((Number) point.d).floatValue();
                        float layoutY = ((Number) point.e).floatValue();
                        Integer key = event.getPointerId(index);
                        int pointerId = event.getPointerId(index);
                        float pressure = event.getPressure(index);
                        float density = getResources().getDisplayMetrics().density;
                        float pointerScale = target.units / density;
                        pointers.put(key, new TouchPointer(pointerId, hit.id, layoutX, layoutY, pressure, null, null,
                                0.0F, 0.0F, 0.0F, 0.0F, pointerScale, 8160));
                    }
                } else if (hideSticks && getWidth() > 0 && getHeight() > 0) {
                    // Without sticks, the left half of the screen moves and the right half looks.
                    float x = event.getX(index);
                    float half = getWidth() * 0.5F;
                    TouchSource moveSource = TouchSource.NativeMove;
                    if (x < half) {
                        nativeSource = moveSource;
                    }
                    // Each half allows only one native pointer. Another finger on a half that is
                    // already held is ignored.
                    for (Object value : pointers.values()) {
                        if (((TouchPointer) value).role == nativeSource) {
                            break down;
                        }
                    }
                    float startX = event.getX(index);
                    float startY = event.getY(index);
                    Integer key = event.getPointerId(index);
                    int pointerId = event.getPointerId(index);
                    String name = nativeSource == moveSource ? "native_move" : "native_look";
                    float pressure = event.getPressure(index);
                    pointers.put(key, new TouchPointer(pointerId, name, startX, startY, pressure, null, nativeSource,
                            startX, startY, startX, startY, 0.0F, 14368));
                    // The down time seeds the velocity look time base for this pointer.
                    tapTimes.put(event.getPointerId(index), event.getEventTime());
                }
            }
        } else {
            Handler frame = this.frameHandler;
            ViewAction release = tapRunnable;
            if (actionMasked == MotionEvent.ACTION_MOVE) {
                int pointerCount = event.getPointerCount();
                boolean lookMoved = false;
                for (int index = 0; index < pointerCount; index++) {
                    // If the tracked finger moves beyond the slop on either axis, the pause tap is
                    // disarmed, so a drag never counts as a tap.
                    if (event.getPointerId(index) == trackedPointerId) {
                        float x = event.getX(index);
                        float y = event.getY(index);
                        float slop = tap.touchSlop;
                        if (Math.abs(x - tap.downX) > slop || Math.abs(y - tap.downY) > slop) {
                            tap.armedId = null;
                            tap.downId = null;
                            tap.secondTap = false;
                        }
                    }
                    int pointerId = event.getPointerId(index);
                    TouchPointer pointer = (TouchPointer) pointers.get(pointerId);
                    if (pointer == null) {
                        continue;
                    }
                    TouchSource source = pointer.role;
                    if (source != TouchSource.Control) {
                        float x = event.getX(index);
                        float y = event.getY(index);
                        I1.h_2 axes;
                        // The axes depend on the pointer source's ordinal: zero axes, an offset
                        // from the touch-down point, or velocity since the last event. Any other
                        // ordinal throws.
                        switch (source.ordinal()) {
                            case 0: {
                                Float zeroX = 0.0F;
                                Float zeroY = 0.0F;
                                axes = new I1.h_2(zeroX, zeroY);
                                break;
                            }
                            case 1: {
                                // Joystick-like: offset from where the finger went down.
                                float viewWidth = getWidth();
                                float viewHeight = getHeight();
                                if (viewWidth < 1.0F) {
                                    viewWidth = 1.0F;
                                }
                                if (viewHeight < 1.0F) {
                                    viewHeight = 1.0F;
                                }
                                // The joystick radius is 14% of the smaller view side. On a 1080
                                // px side that is 151.2 px, so a finger 75.6 px right of its
                                // origin gives x 0.5. Larger offsets are limited to unit length.
                                float radius = Math.min(viewWidth, viewHeight) * 0.14F;
                                if (radius < 1.0F) {
                                    radius = 1.0F;
                                }
                                float axisX = (x - pointer.anchorX) / radius;
                                float axisY = (pointer.anchorY - y) / radius;
                                float length = (float) Math.sqrt(axisY * axisY + axisX * axisX);
                                if (length > 1.0F) {
                                    axisX /= length;
                                    axisY /= length;
                                }
                                Float boxedX = axisX;
                                Float boxedY = axisY;
                                axes = new I1.h_2(boxedX, boxedY);
                                break;
                            }
                            case 2: {
                                // Velocity-based: movement since the previous event.
                                float viewWidth = getWidth();
                                float viewHeight = getHeight();
                                long eventTime = event.getEventTime();
                                Long previous = (Long) tapTimes.get(pointerId);
                                long delta = eventTime - (previous != null ? previous.longValue() : event.getEventTime());
                                float sensitivity = stickSensitivity;
                                if (viewWidth < 1.0F) {
                                    viewWidth = 1.0F;
                                }
                                if (viewHeight < 1.0F) {
                                    viewHeight = 1.0F;
                                }
                                float minSide = Math.min(viewWidth, viewHeight);
                                // Velocity counts only when the previous sample is 1 to 100 ms
                                // old. Gain is sensitivity * 384 / delta, so at 16 ms and
                                // sensitivity 1 the gain is 24, and a 10 px move on a 1080 px side
                                // gives about 0.22.
                                if (delta > 0L && delta <= 100L) {
                                    float gain = v2.c_2.m(sensitivity, 0.2F, 3.0F) * (384.0F / delta);
                                    float axisX = (x - pointer.previousX) / minSide * gain;
                                    float axisY = (pointer.previousY - y) / minSide * gain;
                                    float length = (float) Math.sqrt(axisY * axisY + axisX * axisX);
                                    if (length > 1.0F) {
                                        axisX /= length;
                                        axisY /= length;
                                    }
                                    Float boxedX = axisX;
                                    Float boxedY = axisY;
                                    axes = new I1.h_2(boxedX, boxedY);
                                } else {
                                    Float zeroX = 0.0F;
                                    Float zeroY = 0.0F;
                                    axes = new I1.h_2(zeroX, zeroY);
                                }
                                break;
                            }
                            default:
                                throw new H1.a_2();
                        }
                        float axisX = ((Number) axes.d).floatValue();
                        float axisY = ((Number) axes.e).floatValue();
                        pointers.put(pointerId, TouchPointer.copy(pointer, x, y, event.getPressure(index), null, x, y,
                                axisX, axisY, 8675));
                        // The time base is updated after every native move, so the next delta
                        // measures from this event.
                        tapTimes.put(pointerId, event.getEventTime());
                        if (source == nativeSource) {
                            lookMoved = true;
                        }
                    } else if (pointer.buttonMaskOverride == null) {
                        TouchControl control = null;
                        for (Object item : layout.controls) {
                            if (W1.j_2.a(((TouchControl) item).id, pointer.controlId)) {
                                control = (TouchControl) item;
                                break;
                            }
                        }
                        if (control != null) {
                            DrawControlGeometry target = null;
                            for (Object item : (Iterable) buttonHits) {
                                if (W1.j_2.a(((DrawControlGeometry) item).control.id, control.id)) {
                                    target = (DrawControlGeometry) item;
                                    break;
                                }
                            }
                            if (target != null) {
                                I1.h_2 point = toLayoutPoint(target, event.getX(index), event.getY(index));
                                float layoutX = ((Number) point.d).floatValue();
                                float layoutY = ((Number) point.e).floatValue();
                                pointers.put(pointerId, TouchPointer.copy(pointer, layoutX, layoutY,
                                        event.getPressure(index), null, 0.0F, 0.0F, 0.0F, 0.0F, 16355));
                            }
                        }
                    } else {
                        // A d-pad pointer recomputes its direction from the group bounds and
                        // stores zero coordinates. It is left as it was if the group no longer
                        // exists.
                        DpadDrawGeometry group = activeGroup;
                        if (group != null) {
                            Integer key = pointerId;
                            float pressure = event.getPressure(index);
                            float x = event.getX(index);
                            float y = event.getY(index);
                            pointers.put(key, TouchPointer.copy(pointer, 0.0F, 0.0F, pressure,
                                    dpadDirection(group.frame, x, y), 0.0F, 0.0F, 0.0F, 0.0F, 16335));
                        }
                    }
                }
                // The look release callback is pushed back 32 ms on every look movement, so it
                // runs only once look input has paused.
                if (lookMoved) {
                    frame.removeCallbacks(release);
                    frame.postDelayed(release, 32L);
                }
            } else if (actionMasked == MotionEvent.ACTION_CANCEL) {
                // Cancel drops every pointer and gesture track. The menu is released afterwards by
                // releaseMenuIfIdle in the shared tail.
                clearTapState();
                frame.removeCallbacks(release);
                frameBuilder.clear();
                pointers.clear();
                tapTimes.clear();
            } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_POINTER_UP) {
                if (event.getPointerCount() > 0) {
                    int index = v2.c_2.n(event.getActionIndex(), 0, event.getPointerCount() - 1);
                    // Lifting the tracked finger on the pause control it went down on completes a
                    // tap. A first tap arms that control, and a second tap sets doubleTapped and
                    // disarms it. Any other release disarms.
                    if (event.getPointerId(index) == trackedPointerId) {
                        TouchControl control = hitTestButton(event.getX(index), event.getY(index));
                        String pauseId = control != null && isPauseControl(control) ? control.id : null;
                        String downId = tap.downId;
                        if (downId != null && downId.equals(pauseId)) {
                            doubleTapped = tap.secondTap;
                            tap.armedId = doubleTapped ? null : pauseId;
                            tap.downId = null;
                            tap.secondTap = false;
                        } else {
                            tap.armedId = null;
                            tap.downId = null;
                            tap.secondTap = false;
                            doubleTapped = false;
                        }
                        trackedPointerId = -1;
                    }
                    pointers.remove(Integer.valueOf(event.getPointerId(index)));
                    tapTimes.remove(Integer.valueOf(event.getPointerId(index)));
                }
                boolean lookActive = false;
                // When no look pointer remains, the pending look release callback is cancelled.
                for (Object entry : pointers.entrySet()) {
                    if (((TouchPointer) ((Map.Entry) entry).getValue()).role == nativeSource) {
                        lookActive = true;
                        break;
                    }
                }
                if (!lookActive) {
                    frame.removeCallbacks(release);
                }
            }
        }
        // Every event ends the same way: menu release check, frame emit, auto-hide rescheduling,
        // and draw state refresh. The status poll is rescheduled only when the menu was pressed or
        // just released.
        boolean released = releaseMenuIfIdle();
        emitFrame();
        scheduleAutoHide();
        if (menuPressed || released) {
            scheduleStatusPoll();
        }
        applyOverlayState();
        // requestMenu is called only after the frame for this event has been sent. The event is
        // always consumed, so the view keeps receiving the rest of the gesture.
        if (doubleTapped) {
            dispatcher.onDown();
            return true;
        }
        return true;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing focus releases all input. The poll is then rescheduled, and it posts nothing
        // without focus.
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            resetAll();
        }
        scheduleStatusPoll();
    }

    public final void setOverlayVisible(boolean visible) {
        // Hiding also drops all touch state and sends a frame with visible false. Showing reloads
        // settings and restarts the auto-hide and status timers before the draw state is
        // refreshed.
        setVisibility(visible ? VISIBLE : GONE);
        timerHandler.removeCallbacks(pollRunnable);
        hideHandler.removeCallbacksAndMessages(null);
        fadeAlpha = visible ? 1.0F : 0.0F;
        if (!visible) {
            clearTapState();
            frameHandler.removeCallbacksAndMessages(null);
            frameBuilder.clear();
            activePointers.clear();
            lastTapTimes.clear();
            releaseMenuIfIdle();
        }
        emitFrame();
        if (visible) {
            reloadSettings();
            scheduleAutoHide();
            scheduleStatusPoll();
        }
        applyOverlayState();
    }
}
