/*
 * Builds a side navigation blade: a fixed-width vertical panel holding a clock, a profile header,
 * scrollable item buttons framed by blinking scroll arrows, a status line and a soft-key footer,
 * plus a tab view that overlaps the panel's right edge. onSizeChanged rebuilds the curved outline
 * paths and unions them into tabRegion, which test and dispatchTouchEvent use so touches outside
 * the outline reach views below, and onDraw paints those same paths. expand and collapse slide the
 * whole view through translationX, fade the panel and report the new state to notifyTab. Attaching
 * starts the clock tick and the looping flow animator, and detaching stops both. The shared paint
 * and pathMeasure are set up inside onDraw before buildSegment and drawGlowPath use them.
 */
package app.animation;

import J1.z_2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.layout.ComponentHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.pridanex.emulator.DispatchFunction;
import jp.pridanex.emulator.FloatPredicate;
import jp.pridanex.emulator.ProviderAction;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

/**
 * Acts as a FloatPredicate through test, which says whether a local point falls inside the drawn
 * outline.
 */
public final class BladeView extends FrameLayout implements FloatPredicate {
    /**
     * Phase of the two glow segments; buildSegment takes it modulo 1, and detaching resets it to
     * 0.
     */
    public float flowProgress;
    /**
     * Pixels subtracted from panelWidth when collapsing, so collapse leaves that much of the panel
     * on screen; it starts at 0.
     */
    public int safeInset;
    public final String brand;
    public final String subtitle;
    public final String shortcut;
    public final String footerText;
    public final ProviderAction profile;
    public final ProviderAction controllersProvider;
    public final ProviderAction gamesProvider;
    public final DispatchFunction notifyTab;
    /**
     * Display density read once at construction; dp and every stroke width scale by it.
     */
    public final float density;
    /**
     * Panel width in pixels, fixed after construction; the outline curves and the tab's margin are
     * both computed from it.
     */
    public final int panelWidth;
    public final int tabWidth;
    /**
     * Item buttons keyed by id in insertion order; setActive walks every entry to set each
     * button's selected flag.
     */
    public final LinkedHashMap<String, FocusableButton> items;
    public final Handler mainHandler;
    public final Paint paint;
    /**
     * These paths start empty and are refilled only in onSizeChanged, so onDraw shows nothing from
     * them until the view has a positive size.
     */
    public final Path glassPath;
    public final Path shape;
    public final Path inkPath;
    public final Path accentPath;
    /**
     * Union of the three closed outline paths clipped to the view bounds; it is empty before the
     * first sizing, which makes test reject every point.
     */
    public final Region tabRegion;
    /**
     * Shared by onDraw and buildSegment; onDraw binds it to inkPath first, and buildSegment
     * depends on that binding.
     */
    public final PathMeasure pathMeasure;
    public final Path segmentA;
    public final Path segmentB;
    public final ValueAnimator flowAnimator;
    /**
     * Id of the active item; setActive stores any id, including one that no button carries.
     */
    public String selectedText;
    /**
     * Target state, not the current position: expand and collapse also compare translationX to
     * tell whether a slide still has to run.
     */
    public boolean expanded;
    public final LinearLayout panel;
    public final TextView clockView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView upIndicator;
    public final ScrollView listView;
    public final TextView downIndicator;
    public final TextView glyphView;
    public final SoftKeyBar footer;
    public final PinIndicatorView focusRing;
    public final ComponentHelper motionHelper;

    public BladeView(Context context, ArrayList<BladeNavigationItem> items, String brand, String subtitle, String shortcut, String footerText, ProviderAction profile, ProviderAction controllersProvider, ProviderAction gamesProvider, DispatchFunction notifyTab) {
        super(context);
        this.brand = brand;
        this.subtitle = subtitle;
        this.shortcut = shortcut;
        this.footerText = footerText;
        this.profile = profile;
        this.controllersProvider = controllersProvider;
        this.gamesProvider = gamesProvider;
        this.notifyTab = notifyTab;
        this.density = getResources().getDisplayMetrics().density;
        // Width is 43% of the screen capped at 320dp, then raised to at least 270dp; at density 2
        // a 1920 px screen gives 826, capped to 640, and a 1000 px screen gives 430, raised to
        // 540.
        int width = Math.min(dp(320), MathKt.roundToInt(getResources().getDisplayMetrics().widthPixels * 0.43f));
        int minWidth = dp(270);
        this.panelWidth = width < minWidth ? minWidth : width;
        this.tabWidth = dp(72);
        this.items = new LinkedHashMap<>();
        Looper mainLooper = Looper.getMainLooper();
        this.mainHandler = new Handler(mainLooper);
        this.paint = new Paint(1);
        this.glassPath = new Path();
        this.shape = new Path();
        this.inkPath = new Path();
        this.accentPath = new Path();
        this.tabRegion = new Region();
        this.pathMeasure = new PathMeasure();
        this.segmentA = new Path();
        this.segmentB = new Path();
        // Counts 0 to 1 over 4.2 s, repeating forever with restart and linear timing so the glow
        // keeps a steady speed; only ensureAnimating starts it.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(4200L);
        animator.setRepeatCount(-1);
        animator.setRepeatMode(1);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ViewAnimationUpdater(this));
        this.flowAnimator = animator;

        // The first item is active at start; with no items there is no id to match and no button
        // is selected.
        BladeNavigationItem firstItem = (BladeNavigationItem) CollectionsKt.firstOrNull(items);
        String firstId = firstItem != null ? firstItem.itemId : null;
        if (firstId == null) {
            firstId = "";
        }

        this.selectedText = firstId;
        // Starts expanded, matching the initial translationX of 0 and full panel alpha.
        this.expanded = true;
        // Lets children and drawing extend past their own bounds without being clipped.
        this.setClipChildren(false);
        this.setClipToPadding(false);
        this.setFocusable(false);
        // FrameLayout skips onDraw unless this is cleared, and the curved outline is drawn there.
        this.setWillNotDraw(false);
        // Raises the blade 24dp so it sits above sibling views.
        this.setTranslationZ(24.0F * this.density);
        this.setOnClickListener(new BladeClickHandler(this, 0));
        LinearLayout panelLayout = new LinearLayout(context);
        panelLayout.setOrientation(1);
        panelLayout.setPadding(this.dp(12), this.dp(4), this.dp(24), this.dp(6));
        panelLayout.setBackgroundColor(-2499106);
        this.panel = panelLayout;
        // The panel is panelWidth wide and fills the height; the BladeCurve outline is built from
        // the same width.
        this.addView(this.panel, new FrameLayout.LayoutParams(this.panelWidth, -1));
        TextView clock = new TextView(context);
        clock.setGravity(8388629);
        clock.setTextColor(-13617608);
        clock.setTextSize(12.0F);
        Typeface typeface = Typeface.DEFAULT_BOLD;
        clock.setTypeface(typeface);
        clock.setIncludeFontPadding(false);
        clock.setContentDescription(brand);
        this.clockView = clock;
        LinearLayout.LayoutParams clockParams = new LinearLayout.LayoutParams(-1, this.dp(20));
        this.panel.addView(this.clockView, clockParams);
        LinearLayout headerRow = new LinearLayout(context);
        headerRow.setId(2131165280);
        headerRow.setOrientation(0);
        headerRow.setGravity(16);
        headerRow.setPadding(this.dp(8), this.dp(5), this.dp(8), this.dp(5));
        headerRow.setClickable(true);
        headerRow.setFocusable(true);
        // The header swaps between the two createBackground variants as it gains and loses focus,
        // and a new drawable is built each time.
        headerRow.setBackground(this.createBackground(false));
        headerRow.setOnClickListener(new BladeClickHandler(this, 1));
        headerRow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                GradientDrawable background = BladeView.this.createBackground(hasFocus);
                view.setBackground(background);
            }
        });
        ControllerIcon icon = new ControllerIcon(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(this.dp(48), this.dp(48));
        iconParams.setMarginEnd(this.dp(9));
        headerRow.addView(icon, iconParams);
        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(1);
        textColumn.setGravity(16);
        TextView title = new TextView(context);
        title.setId(2131165281);
        title.setTextColor(-15262948);
        title.setTextSize(18.0F);
        title.setTypeface(typeface);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setIncludeFontPadding(false);
        this.titleView = title;
        TextView subtitleText = new TextView(context);
        subtitleText.setId(2131165282);
        subtitleText.setTextColor(-11840683);
        subtitleText.setTextSize(13.0F);
        subtitleText.setMaxLines(1);
        subtitleText.setIncludeFontPadding(false);
        this.subtitleView = subtitleText;
        textColumn.addView(this.titleView);
        textColumn.addView(this.subtitleView);
        // Zero width with weight 1 gives the text column all the space left after the 48dp icon
        // and its 9dp margin.
        headerRow.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0F));
        int headerHeight = this.dp(62);
        this.panel.addView(headerRow, new LinearLayout.LayoutParams(-1, headerHeight));
        View spacer = new View(context);
        int spacerHeight = this.dp(5);
        // A 1 px wide view used only for its 5dp of vertical gap.
        this.panel.addView(spacer, new LinearLayout.LayoutParams(1, spacerHeight));
        this.upIndicator = this.createArrow("\u25b2");
        int arrowHeight = this.dp(11);
        this.panel.addView(this.upIndicator, new LinearLayout.LayoutParams(-1, arrowHeight));
        LinearLayout itemsContainer = new LinearLayout(context);
        itemsContainer.setOrientation(1);

        // Each button is put in the map under its id; a repeated id replaces the earlier map entry
        // while both buttons stay in the list, so setActive reaches only the later one.
        for (BladeNavigationItem item : items) {
            String label = item.label;
            FocusableButton button = new FocusableButton(context, label);
            button.setOnClickListener(new NavigationItemClickListener(this, item));
            this.items.put(item.itemId, button);
            int itemHeight = this.dp(35);
            itemsContainer.addView(button, new LinearLayout.LayoutParams(-1, itemHeight));
        }

        ScrollView scrollView = new ScrollView(context);
        // The list does not stretch its content, shows no overscroll effect and has no scrollbar.
        scrollView.setFillViewport(false);
        scrollView.setOverScrollMode(2);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(itemsContainer, new ViewGroup.LayoutParams(-1, -2));
        scrollView.setOnScrollChangeListener(new ScrollArrowListener(this));
        this.listView = scrollView;
        // Zero height with weight 1 makes the list take whatever height the fixed-height rows
        // leave, so a long list scrolls instead of pushing the footer off.
        this.panel.addView(this.listView, new LinearLayout.LayoutParams(-1, 0, 1.0F));

        this.downIndicator = this.createArrow("\u25bc");
        int downArrowHeight = this.dp(11);
        this.panel.addView(this.downIndicator, new LinearLayout.LayoutParams(-1, downArrowHeight));

        TextView statusView = new TextView(context);
        statusView.setTextColor(-10919580);
        statusView.setTextSize(10.0F);
        statusView.setMaxLines(1);
        statusView.setEllipsize(TextUtils.TruncateAt.END);
        statusView.setGravity(16);
        statusView.setIncludeFontPadding(false);
        this.glyphView = statusView;
        int statusHeight = this.dp(15);
        this.panel.addView(this.glyphView, new LinearLayout.LayoutParams(-1, statusHeight));

        this.footer = new SoftKeyBar(context, this.shortcut, this.footerText);
        int footerHeight = this.dp(30);
        this.panel.addView(this.footer, new LinearLayout.LayoutParams(-1, footerHeight));

        // The tab view is given both the panel width and the panel width less 2dp.
        int tabPanelWidth = this.panelWidth;
        int innerWidth = tabPanelWidth - this.dp(2);
        PinIndicatorView tab = new PinIndicatorView(context, this.brand, tabPanelWidth, innerWidth);
        tab.setContentDescription(this.brand);
        tab.setClickable(true);
        tab.setFocusable(true);
        tab.setOnClickListener(new BladeClickHandler(this, 2));
        this.focusRing = tab;
        // The tab is tabWidth plus 2dp wide at a left margin of panelWidth minus 2dp, so its right
        // edge lands at panelWidth plus tabWidth, the value getPreferredWidth returns; at density
        // 2 with a 640 px panel it spans 636 to 784.
        int tabLayoutWidth = this.dp(2) + this.tabWidth;
        FrameLayout.LayoutParams tabParams = new FrameLayout.LayoutParams(tabLayoutWidth, -1);
        // the tab overlaps the panel's right edge
        tabParams.leftMargin = this.panelWidth - this.dp(2);
        this.addView(this.focusRing, tabParams);

        CancelAllWorkSupplier panelSupplier = new CancelAllWorkSupplier(0, this.panel);
        this.motionHelper = new ComponentHelper(4, panelSupplier);
        this.setOnApplyWindowInsetsListener(new DisplayCutoutInsetsListener(this));
        // Fills the header from the current providers once before the first layout.
        this.updateHeader();
        this.post(new BladeUpdateTask(this, 2));
    }

    /**
     * GONE frees the footer's 30dp row rather than leaving a blank gap.
     */
    public final void setControllerHintsVisible(boolean visible) {
        int visibility = visible ? 0 : 8;
        this.footer.setVisibility(visibility);
    }

    /**
     * Returns early only when already expanded and at rest at x 0; during an unfinished slide
     * translationX differs from 0, so the slide and fade are restarted toward the open position.
     */
    public static void expand(BladeView blade) {
        if (blade.expanded && blade.getTranslationX() == 0.0F) {
            return;
        }

        blade.expanded = true;
        blade.ensureAnimating();
        // Refreshes the profile and controller slots so the header is current each time the blade
        // opens.
        blade.updateHeader();
        View panel = blade.panel;
        // Cancelling first keeps a running fade-out from collapse from overriding this fade-in.
        panel.animate().cancel();
        panel.animate().alpha(1.0F).setDuration(180L).start();
        blade.slideTo(0.0F, true);
        // Reports the open state to the owner after starting the slide.
        blade.notifyTab.g(Boolean.TRUE);
        blade.post(new BladeUpdateTask(blade, 0));
    }

    public final void collapse(boolean animate) {
        // Resting x when collapsed; with panelWidth 640 and safeInset 0 this is -640, which moves
        // the whole panel off the left edge while the tab stays in view.
        float collapsedX = -(float) (this.panelWidth - this.safeInset);
        // Already collapsed and at rest: nothing moves and notifyTab is not called again, but the
        // animator is still kept running.
        if (!this.expanded && this.getTranslationX() == collapsedX) {
            this.ensureAnimating();
        } else {
            this.expanded = false;
            this.ensureAnimating();
            View panel = this.panel;
            panel.animate().cancel();
            // Without animation the panel becomes invisible at once, and the slide below also
            // jumps.
            if (animate) {
                panel.animate().alpha(0.0F).setDuration(110L).start();
            } else {
                panel.setAlpha(0.0F);
            }

            this.slideTo(collapsedX, animate);
            this.notifyTab.g(Boolean.FALSE);
        }
    }

    /**
     * Cancels any running translation first so the latest target wins; an animated slide takes 300
     * ms and slows toward the end.
     */
    public final void slideTo(float pointX, boolean animate) {
        this.animate().cancel();
        if (!animate) {
            this.setTranslationX(pointX);
        } else {
            this.animate().translationX(pointX).setDuration(300L)
                    .setInterpolator(new DecelerateInterpolator(1.45F)).start();
        }
    }

    /**
     * Builds the header background as a top-to-bottom two-color gradient with 7dp corners; true
     * selects the focused colors and a thicker stroke.
     */
    public final GradientDrawable createBackground(boolean pressed) {
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{pressed ? -1 : -723467, pressed ? -2100517 : -2235934});
        background.setCornerRadius(7.0F * this.density);
        // The stroke is 2dp in the true state and 1dp otherwise, rounded to whole pixels.
        int stroke = dp(pressed ? 2 : 1);
        background.setStroke(stroke, pressed ? -9848769 : -7169637);
        return background;
    }

    public final void updateHeader() {
        // The title uses the profile's username unless it is blank, in which case it keeps
        // subtitle; with no profile info the title is subtitle and the score line is empty.
        ProfileInfo info = (ProfileInfo) this.profile.a();
        String name = this.subtitle;
        if (info != null) {
            String username = info.username;
            if (StringsKt.isBlank(username)) {
                username = name;
            }
            if (username != null) {
                name = username;
            }
        }

        this.titleView.setText(name);
        String score;
        if (info == null) {
            score = "";
        } else {
            // The score line comes from a string resource formatted with the gamerscore as its
            // argument.
            score = this.getContext().getString(2131559154, Long.valueOf(info.gamerscore));
        }
        this.subtitleView.setText(score);
        // Builds a bit mask from the controller slots for the tab view.
        z_2 slots = (z_2) this.controllersProvider.a();
        PinIndicatorView tab = this.focusRing;
        // one bit per connected slot index
        b2.i_2 slotIndices = b2.l_2.H(CollectionsKt.asSequence(slots), new ValueConverter(0)::apply);
        b2.h_2 iterator = new b2.h_2(slotIndices);
        int mask = 0;
        while (iterator.hasNext()) {
            // Each index sets its own bit, so indices 0 and 2 give 1 | 4 = 5; Java takes int shift
            // counts modulo 32.
            mask |= 1 << ((Number) iterator.next()).intValue();
        }
        // The tab is redrawn only when the mask actually changes.
        if (mask != tab.filledDots) {
            tab.filledDots = mask;
            tab.invalidate();
        }
    }

    /**
     * Arrows start INVISIBLE, keeping their 11dp rows in the layout; setIndicatorVisible shows
     * them.
     */
    public final TextView createArrow(String text) {
        TextView arrow = new TextView(this.getContext());
        arrow.setText(text);
        arrow.setGravity(17);
        arrow.setTextColor(-13530571);
        arrow.setTextSize(10.0F);
        arrow.setIncludeFontPadding(false);
        arrow.setVisibility(4);
        return arrow;
    }

    /**
     * Shows the current time in the locale's short time format, then schedules a BladeTask 15 s
     * later.
     */
    public final void updateClock() {
        this.clockView.setText(DateFormat.getTimeInstance(3).format(new Date()));
        Handler handler = this.mainHandler;
        // Clearing every pending callback and message on this handler first keeps at most one tick
        // scheduled, so repeated calls do not stack up.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new BladeUpdateTask(this, 1), 15000L);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the clock tick that detaching cancelled and starts the animator, which
        // ensureAnimating cannot do while the view is detached.
        this.updateClock();
        this.ensureAnimating();
    }

    @Override
    public final void onDetachedFromWindow() {
        ValueAnimator animator = this.flowAnimator;
        // Stopping the animator, resetting flowProgress and redrawing leaves the glow at its
        // start; removing handler callbacks stops the pending clock tick.
        if (animator.isStarted()) {
            animator.cancel();
        }

        this.flowProgress = 0.0F;
        this.invalidate();
        this.mainHandler.removeCallbacksAndMessages(null);
        // The blinking arrow animations repeat forever, so they are cleared here.
        this.upIndicator.clearAnimation();
        this.downIndicator.clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // touches that start outside the drawn shape fall through to views below
        if (event.getActionMasked() == 0 && !this.test(event.getX(), event.getY())) {
            return false;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public final boolean test(float x, float y) {
        // The point must lie inside the view and inside tabRegion; coordinates are truncated to
        // ints for the region lookup.
        return x >= 0.0F && y >= 0.0F && x < (float) this.getWidth() && y < (float) this.getHeight()
                && this.tabRegion.contains((int) x, (int) y);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero-sized view draws nothing, and in that case the paths were never built.
        if (this.getWidth() > 0 && this.getHeight() > 0) {
            float density = this.density;
            BladeCurve curve = new BladeCurve(this.panelWidth, this.getHeight(), density);
            canvas.save();
            // First pass: the three shapes are drawn in one color, shifted 3dp right and 1dp down,
            // as an offset copy under the real fill.
            canvas.translate(3.0F * density, 1.0F * density);
            Paint paint = this.paint;
            Paint.Style fill = Paint.Style.FILL;
            paint.setStyle(fill);
            paint.setShader(null);
            paint.setColor(1375731712);
            Path glassPath = this.glassPath;
            canvas.drawPath(glassPath, paint);
            Path shape = this.shape;
            canvas.drawPath(shape, paint);
            Path inkPath = this.inkPath;
            canvas.drawPath(inkPath, paint);
            canvas.restore();
            paint.setShader(null);
            // The glass area uses the panel's background color when expanded and a different color
            // when collapsed.
            paint.setColor(this.expanded ? -2499106 : 1088019934);
            paint.setStyle(fill);
            canvas.drawPath(glassPath, paint);
            paint.setColor(-4735554);
            canvas.drawPath(shape, paint);
            paint.setColor(-4735554);
            canvas.drawPath(inkPath, paint);
            Paint.Style stroke = Paint.Style.STROKE;
            paint.setStyle(stroke);
            paint.setStrokeWidth(1.25F * density);
            paint.setColor(-10919324);
            canvas.drawPath(glassPath, paint);
            canvas.drawPath(this.accentPath, paint);
            paint.setStrokeWidth(0.75F * density);
            paint.setColor(-536870913);
            // A 0.75dp stroke at offset 8 and then a 2.2dp stroke at offset 4.5 are drawn over the
            // heights above the ink band (0 to 4.7%) and below it (62.5% to the bottom).
            curve.drawCurve(canvas, paint, 8.0F, 0.0F, (float) this.getHeight() * 0.047F);
            curve.drawCurve(canvas, paint, 8.0F, (float) this.getHeight() * 0.625F, (float) this.getHeight());
            paint.setStrokeWidth(2.2F * density);
            paint.setColor(-9472135);
            curve.drawCurve(canvas, paint, 4.5F, 0.0F, (float) this.getHeight() * 0.047F);
            curve.drawCurve(canvas, paint, 4.5F, (float) this.getHeight() * 0.625F, (float) this.getHeight());
            PathMeasure measure = this.pathMeasure;
            // Binds the shared measure to the closed ink path; buildSegment below reads this
            // contour, and an empty path skips the glow entirely.
            measure.setPath(inkPath, true);
            if (!(measure.getLength() <= 0.0F)) {
                paint.setShader(null);
                paint.setStyle(stroke);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(1.4F * density);
                paint.setColor(-1255440580);
                canvas.drawPath(inkPath, paint);
                this.buildSegment(this.segmentA, this.flowProgress);
                // The second segment runs half a loop ahead: at progress 0.8 it starts at phase
                // 0.3.
                this.buildSegment(this.segmentB, (this.flowProgress + 0.5F) % 1.0F);
                this.drawGlowPath(canvas, this.segmentA, 1484254826, -9246360);
                this.drawGlowPath(canvas, this.segmentB, 1345757002, -13525689);
            }

            // The glow pass set round caps and joins, so fill, butt caps and miter joins are put
            // back for later uses of the shared paint.
            paint.setStyle(fill);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setStrokeJoin(Paint.Join.MITER);
        }
    }

    /**
     * Draws a path twice with the shared paint, a 5dp glow under a 2.1dp core; it sets only width
     * and color, so the caller must already have set the stroke style.
     */
    public final void drawGlowPath(Canvas canvas, Path glowPath, int glowColor, int coreColor) {
        Paint paint = this.paint;
        float density = this.density;
        paint.setStrokeWidth(5.0F * density);
        paint.setColor(glowColor);
        canvas.drawPath(glowPath, paint);
        paint.setStrokeWidth(2.1F * density);
        paint.setColor(coreColor);
        canvas.drawPath(glowPath, paint);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        Region region = this.tabRegion;
        // Cleared first so a resize never keeps the old outline's hit area.
        region.setEmpty();
        if (width > 0 && height > 0) {
            float density = this.density;
            BladeCurve curve = new BladeCurve(this.panelWidth, height, density);
            float viewHeight = (float) this.getHeight();
            Path[] paths = new Path[3];
            Path glassPath = this.glassPath;
            paths[0] = glassPath;
            glassPath.reset();
            glassPath.moveTo(0.0F, 0.0F);
            glassPath.lineTo(curve.curveX(0.0F, 0.0F), 0.0F);
            curve.appendCurve(glassPath, 0.0F, 0.0F, viewHeight);
            glassPath.lineTo(0.0F, viewHeight);
            glassPath.close();
            Path shape = this.shape;
            paths[1] = shape;
            shape.reset();
            shape.moveTo(curve.curveX(0.0F, 0.0F), 0.0F);
            curve.appendCurve(shape, 0.0F, 0.0F, viewHeight);
            shape.lineTo(curve.curveX(8.0F, viewHeight), viewHeight);
            curve.appendCurve(shape, 8.0F, viewHeight, 0.0F);
            shape.close();
            // Band edges as fractions of height: a 1000 px view gives topY 47, midY 73, bottomY
            // 585 and lowerY 625.
            float bottomY = 0.585F * viewHeight;
            float lowerY = 0.625F * viewHeight;
            float topY = viewHeight * 0.047F;
            float midY = viewHeight * 0.073F;
            Path inkPath = this.inkPath;
            inkPath.reset();
            inkPath.moveTo(curve.curveX(4.5F, topY), topY);
            float startX = curve.curveX(4.5F, topY);
            float controlDx = 8.0F * density;
            float endX = curve.curveX(44.0F, midY);
            float endControlDx = 6.0F * density;
            float controlY = midY - 3.0F * density;
            // The cubic eases from offset 4.5 at topY out to offset 44 at midY, with control
            // points 8dp right of the start and 6dp left of and 3dp above the end.
            inkPath.cubicTo(startX + controlDx, topY, endX - endControlDx, controlY, curve.curveX(44.0F, midY), midY);
            paths[2] = inkPath;
            curve.appendCurve(inkPath, 44.0F, midY, bottomY);
            // From bottomY at offset 44 a straight line drops to offset 4.5 at lowerY, then the
            // curve at 4.5 runs back to topY to close the band.
            inkPath.lineTo(curve.curveX(4.5F, lowerY), lowerY);
            curve.appendCurve(inkPath, 4.5F, lowerY, topY);
            inkPath.close();
            // same outline as inkPath, left open for the stroke
            Path accentPath = this.accentPath;
            accentPath.reset();
            accentPath.moveTo(curve.curveX(4.5F, topY), topY);
            accentPath.cubicTo(curve.curveX(4.5F, topY) + controlDx, topY, curve.curveX(44.0F, midY) - endControlDx, controlY, curve.curveX(44.0F, midY), midY);
            curve.appendCurve(accentPath, 44.0F, midY, bottomY);
            accentPath.lineTo(curve.curveX(4.5F, lowerY), lowerY);
            // Each path is turned into a region clipped to the view rectangle and unioned, so the
            // hit area matches the filled shapes.
            Region clip = new Region(0, 0, width, height);
            for (int index = 0; index < 3; index++) {
                Path path = paths[index];
                Region pathRegion = new Region();
                pathRegion.setPath(path, clip);
                region.op(pathRegion, Region.Op.UNION);
            }
        }
    }

    public final void ensureAnimating() {
        // Does nothing while detached; onAttachedToWindow calls it again, so an expand or collapse
        // before attaching still gets the animator started later.
        if (this.isAttachedToWindow()) {
            ValueAnimator animator = this.flowAnimator;
            if (!animator.isRunning()) {
                animator.start();
            }

        }
    }

    /**
     * Visible arrows blink between alpha 0.3 and 1 every 650 ms, reversing forever; an arrow
     * already animating is left alone so repeated calls do not restart the blink.
     */
    public static void setIndicatorVisible(TextView view, boolean visible) {
        if (!visible) {
            // INVISIBLE keeps the arrow's row, so the list does not shift when it hides.
            view.setVisibility(4);
            view.clearAnimation();
        } else {
            view.setVisibility(0);
            if (view.getAnimation() == null) {
                Animation blink = new AlphaAnimation(0.3F, 1.0F);
                blink.setDuration(650L);
                blink.setRepeatMode(2);
                blink.setRepeatCount(-1);
                view.startAnimation(blink);
            }

        }
    }

    /**
     * Fills out with a piece 24% of the measured contour long, starting at the progress fraction;
     * it relies on onDraw having bound pathMeasure to inkPath.
     */
    public final void buildSegment(Path out, float progress) {
        out.reset();
        PathMeasure measure = this.pathMeasure;
        float length = measure.getLength();
        if (!(length <= 0.0F)) {
            // With length 1000 and progress 0.9, start is 900 and end 1140, so the wrap branch
            // adds 900 to 1000 and 0 to 140 as two separate subpaths.
            float start = progress % 1.0F * length;
            float end = 0.24F * length + start;
            if (end <= length) {
                measure.getSegment(start, end, out, true);
            } else {
                // the segment wraps past the end of the closed path
                measure.getSegment(start, length, out, true);
                measure.getSegment(0.0F, end - length, out, true);
            }

        }
    }

    /**
     * Marks only the button whose key equals id and refreshes every button's background, so the
     * previous selection is cleared in the same pass.
     */
    public final void setActive(String id) {
        this.selectedText = id;
        for (Map.Entry<String, FocusableButton> entry : this.items.entrySet()) {
            String key = entry.getKey();
            FocusableButton button = entry.getValue();
            button.selected = Intrinsics.areEqual(key, id);
            button.refreshBackground();
        }
    }

    /**
     * Rounds to the nearest pixel: 35dp at density 2.625 is 91.875, giving 92.
     */
    public final int dp(int value) {
        return MathKt.roundToInt((float) value * this.density);
    }

    /**
     * Panel plus tab width, which is the tab's right edge in the layout.
     */
    public final int getPreferredWidth() {
        return this.panelWidth + this.tabWidth;
    }

    public final TextView getStatusView() {
        return this.glyphView;
    }
}
