/*
 * Shows a controller-friendly on-screen text keyboard that edits a TextInputBuffer and hands the
 * result back through its listeners. rebuildKeys fills a 14-column, 5-row grid from the buffer's
 * keyboardMode, and every button is also recorded in keys together with a grid-space centre point.
 * Taps, touches and joystick events all end up in onKeyPressed or moveSelection. onKeyPressed
 * edits the buffer and then either rebuilds the grid (shift or page change) or calls refreshInput,
 * which redraws the text with its cursor, sends the text to suggestionSink and rebuilds the
 * suggestion keys. state must be set before rebuildKeys, which builds no keys while it is null.
 */
package jp.pridanex.emulator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@SuppressLint({"SetTextI18n"})
public final class GameKeyboardView extends FrameLayout {
    // Request that submit and close report against; while it is null, submit and close keys do
    // nothing.
    public XboxKeyboardRequest textTarget;
    // Size factor applied to all text sizes; recomputed from the view height in onSizeChanged and
    // starting at 1.0.
    public float scale;
    public final KeyboardSubmitListener callback;
    public final LinearLayout column;
    public final FrameLayout headerBar;
    public final TextView headerTitle;
    public final TextView modeLabel;
    public final LinearLayout previewPanel;
    public final TextView promptView;
    public final TextView inputView;
    public final GridLayout keyGrid;
    public final LinearLayout candidateRow;
    public final DispatchFunction inputSink;
    public final DispatchFunction suggestionSink;
    // Full suggestion source set through setCandidates, while shownCandidates holds the filtered
    // words currently shown as keys; comparing the two lists lets updateCandidates skip rebuilding
    // when nothing changed.
    public List candidates;
    public TextInputBuffer state;
    public List shownCandidates;
    // Maps each KeyAction button to its ButtonRepeater runnable so rebuildKeys and
    // onDetachedFromWindow can cancel posted repeats before the buttons are discarded.
    public final LinkedHashMap pendingPresses;
    // Ordered FocusTarget entries; a key's position here is the index captured by its touch
    // listener and stored in selectedIndex, so grid keys come first and suggestion keys are
    // appended after them.
    public final ArrayList keys;
    // Index into keys of the highlighted key, or -1 when nothing is selected.
    public int selectedIndex;
    // Trigger latch states for the left and right triggers, kept between motion events so a held
    // trigger fires only once.
    public boolean leftStickActive;
    public boolean rightStickActive;
    // Last joystick step direction and the event time at which that same direction may step again.
    public int repeatDirX;
    public int repeatDirY;
    public long nextRepeatTime;

    // Builds the fixed view tree once: header, preview panel, key grid and candidate row stacked
    // in column. The keys themselves come later from rebuildKeys.
    public GameKeyboardView(Context context, KeyboardSubmitListener callback, DispatchFunction inputSink, DispatchFunction suggestionSink) {
        super(context);
        this.callback = callback;
        this.inputSink = inputSink;
        this.suggestionSink = suggestionSink;
        this.column = new LinearLayout(context);
        this.headerBar = new FrameLayout(context);
        this.headerTitle = new TextView(context);
        this.modeLabel = new TextView(context);
        this.previewPanel = new LinearLayout(context);
        this.promptView = new TextView(context);
        this.inputView = new TextView(context);
        this.keyGrid = new GridLayout(context);
        this.candidateRow = new LinearLayout(context);
        this.shownCandidates = this.candidates = Collections.emptyList();
        this.pendingPresses = new LinkedHashMap();
        this.keys = new ArrayList();
        this.selectedIndex = -1;
        this.scale = 1.0f;
        // Starts hidden (GONE); handleJoystick ignores events until the view is made visible.
        setVisibility(8);
        setContentDescription("x360_native_game_keyboard");
        setFocusable(true);
        setClickable(true);
        setBackgroundColor(0);
        this.column.setOrientation(1);
        this.column.setBackground(createBackground(-15262430, -11115668, 1, 3));
        this.column.setClipToOutline(true);
        this.headerBar.setPadding(toPx(16), 0, toPx(16), 0);
        GradientDrawable headerBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-14077640, -14670036});
        headerBackground.setCornerRadius(toPx(0));
        this.headerBar.setBackground(headerBackground);
        this.headerTitle.setTextColor(-919816);
        this.headerTitle.setTextSize(16.0f);
        this.headerTitle.setTypeface(Typeface.DEFAULT_BOLD);
        this.headerTitle.setGravity(Gravity.CENTER_VERTICAL);
        this.headerTitle.setMaxLines(1);
        this.modeLabel.setTextColor(-13515635);
        this.modeLabel.setTextSize(12.0f);
        this.modeLabel.setTypeface(Typeface.DEFAULT_BOLD);
        this.modeLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(-1, -1);
        titleParams.rightMargin = toPx(72);
        this.headerBar.addView(this.headerTitle, titleParams);
        this.headerBar.addView(this.modeLabel, new FrameLayout.LayoutParams(toPx(64), -1, Gravity.END));
        this.previewPanel.setOrientation(1);
        this.previewPanel.setPadding(toPx(12), toPx(4), toPx(12), toPx(4));
        GradientDrawable previewBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-13612203, -8677475});
        previewBackground.setCornerRadius(toPx(0));
        this.previewPanel.setBackground(previewBackground);
        this.promptView.setTextColor(-919816);
        this.promptView.setTextSize(12.0f);
        this.promptView.setMaxLines(1);
        this.inputView.setTextColor(-15458265);
        this.inputView.setTextSize(17.0f);
        this.inputView.setGravity(Gravity.CENTER_VERTICAL);
        this.inputView.setPadding(toPx(10), 0, toPx(10), 0);
        this.inputView.setBackground(createBackground(-460037, -3484456, 1, 1));
        this.inputView.setTypeface(Typeface.create(Typeface.MONOSPACE, 0));
        // The prompt takes the leftover height of the preview panel, and the input field gets a
        // fixed 34 dp below it.
        this.previewPanel.addView(this.promptView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(-1, toPx(34));
        inputParams.topMargin = toPx(4);
        this.previewPanel.addView(this.inputView, inputParams);
        this.keyGrid.setRowCount(5);
        this.keyGrid.setColumnCount(14);
        this.keyGrid.setAlignmentMode(0);
        this.keyGrid.setUseDefaultMargins(false);
        this.keyGrid.setPadding(toPx(7), toPx(7), toPx(7), toPx(7));
        this.keyGrid.setBackground(createBackground(-1972247, -7036505, 1, 0));
        this.column.addView(this.headerBar, new LinearLayout.LayoutParams(-1, toPx(32)));
        this.column.addView(this.previewPanel, new LinearLayout.LayoutParams(-1, toPx(68)));
        // The grid gets weight 1, so it takes whatever height the fixed-size header, preview and
        // candidate rows leave.
        this.column.addView(this.keyGrid, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        this.candidateRow.setOrientation(0);
        this.candidateRow.setPadding(toPx(7), 0, toPx(7), 0);
        // Inserted at child index 2, which places the suggestion row between the preview panel and
        // the key grid even though it is added last.
        this.column.addView(this.candidateRow, 2, new LinearLayout.LayoutParams(-1, toPx(40)));
        addView(this.column, new FrameLayout.LayoutParams(-1, -1));
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public final void addKey(Marker key, int gridx, int gridy, int w, int h, float cx, float cy) {
        Button button = new Button(getContext());
        String text;
        if (key instanceof Suggestion) {
            text = ((Suggestion) key).value;
        } else if (key instanceof CaseName) {
            TextInputBuffer buf = this.state;
            // Character keys show their upper form only while the buffer's modified flag is set,
            // so a shift toggle needs a rebuild to relabel them.
            text = (buf == null || !buf.modified) ? ((CaseName) key).lower : ((CaseName) key).upper;
        } else if (Objects.equals(key, KeyAction.INSTANCE)) {
            text = getContext().getString(2131558638);
        } else if (Objects.equals(key, CancelAction.INSTANCE)) {
            text = getContext().getString(2131558642);
        } else if (Objects.equals(key, RepeatAction.INSTANCE)) {
            text = getContext().getString(2131558639);
        } else if (Objects.equals(key, LeftTriggerAction.INSTANCE)) {
            text = getContext().getString(2131558644);
        } else if (Objects.equals(key, RightTriggerAction.INSTANCE)) {
            text = getContext().getString(2131558637);
        } else if (Objects.equals(key, DpadAction.INSTANCE)) {
            // The two cursor-move keys share one label and differ only by the arrow prefix on a
            // separate line.
            text = "←\n" + getContext().getString(2131558640);
        } else if (Objects.equals(key, ButtonAction.INSTANCE)) {
            text = "→\n" + getContext().getString(2131558640);
        } else if (Objects.equals(key, SubmitAction.INSTANCE)) {
            text = getContext().getString(2131558641);
        } else if (Objects.equals(key, CloseAction.INSTANCE)) {
            text = getContext().getString(android.R.string.cancel);
        } else {
            throw new H1.a_2();
        }
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize((key instanceof CaseName) ? 16.0f * this.scale : 10.5f * this.scale);
        button.setTextColor(-14339784);
        button.setGravity(17);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setPadding(toPx(2), 0, toPx(2), 0);
        button.setStateListAnimator(null);
        button.setFocusable(false);
        String description;
        if (key instanceof Suggestion) {
            description = ((Suggestion) key).value;
        } else if (key instanceof CaseName) {
            TextInputBuffer buf2 = this.state;
            description = (buf2 == null || !buf2.modified) ? ((CaseName) key).lower : ((CaseName) key).upper;
        } else if (Objects.equals(key, KeyAction.INSTANCE)) {
            description = getContext().getString(2131558638);
        } else if (Objects.equals(key, CancelAction.INSTANCE)) {
            description = getContext().getString(2131558642);
        } else if (Objects.equals(key, RepeatAction.INSTANCE)) {
            description = getContext().getString(2131558639);
        } else if (Objects.equals(key, LeftTriggerAction.INSTANCE)) {
            description = getContext().getString(2131558644);
        } else if (Objects.equals(key, RightTriggerAction.INSTANCE)) {
            description = getContext().getString(2131558637);
        } else if (Objects.equals(key, DpadAction.INSTANCE) || Objects.equals(key, ButtonAction.INSTANCE)) {
            description = getContext().getString(2131558640);
        } else if (Objects.equals(key, SubmitAction.INSTANCE)) {
            description = getContext().getString(2131558641);
        } else if (Objects.equals(key, CloseAction.INSTANCE)) {
            description = getContext().getString(android.R.string.cancel);
        } else {
            throw new H1.a_2();
        }
        button.setContentDescription(description);
        ShortcutPresentation presentation;
        // Character, suggestion and close keys get no icon, and every other action has an icon, a
        // placement and a size in dp.
        if (!(key instanceof CaseName) && !(key instanceof Suggestion) && !Objects.equals(key, CloseAction.INSTANCE)) {
            if (Objects.equals(key, KeyAction.INSTANCE)) {
                presentation = new ShortcutPresentation(2131099666, AnchorPosition.Start, 19);
            } else if (Objects.equals(key, CancelAction.INSTANCE)) {
                presentation = new ShortcutPresentation(2131099667, AnchorPosition.Start, 19);
            } else if (Objects.equals(key, RepeatAction.INSTANCE)) {
                presentation = new ShortcutPresentation(2131099660, AnchorPosition.Top, 27);
            } else if (Objects.equals(key, LeftTriggerAction.INSTANCE)) {
                presentation = new ShortcutPresentation(2131099662, AnchorPosition.Start, 23);
            } else if (Objects.equals(key, RightTriggerAction.INSTANCE)) {
                presentation = new ShortcutPresentation(2131099665, AnchorPosition.Start, 23);
            } else if (Objects.equals(key, DpadAction.INSTANCE)) {
                presentation = new ShortcutPresentation(2131099661, AnchorPosition.Top, 25);
            } else if (Objects.equals(key, ButtonAction.INSTANCE)) {
                presentation = new ShortcutPresentation(2131099664, AnchorPosition.Top, 25);
            } else if (Objects.equals(key, SubmitAction.INSTANCE)) {
                presentation = new ShortcutPresentation(2131099663, AnchorPosition.Top, 26);
            } else {
                throw new H1.a_2();
            }
        } else {
            presentation = null;
        }
        if (presentation != null) {
            Drawable drawable = button.getResources().getDrawable(presentation.drawable, button.getContext().getTheme());
            Drawable drawableMutate = drawable != null ? drawable.mutate() : null;
            if (drawableMutate != null) {
                int sizePx = toPx(presentation.sizeDp);
                int iIntrinsicWidth = drawableMutate.getIntrinsicWidth();
                if (iIntrinsicWidth < 1) {
                    iIntrinsicWidth = 1;
                }
                int iIntrinsicHeight = drawableMutate.getIntrinsicHeight();
                if (iIntrinsicHeight < 1) {
                    iIntrinsicHeight = 1;
                }
                // Scale the icon so its longer side matches the requested size.
                I1.h_2 sizePair = iIntrinsicWidth >= iIntrinsicHeight ? new I1.h_2(Integer.valueOf(sizePx), Integer.valueOf(Math.max(1, (sizePx * iIntrinsicHeight) / iIntrinsicWidth))) : new I1.h_2(Integer.valueOf(Math.max(1, (iIntrinsicWidth * sizePx) / iIntrinsicHeight)), Integer.valueOf(sizePx));
                drawableMutate.setBounds(0, 0, ((Number) sizePair.d).intValue(), ((Number) sizePair.e).intValue());
                button.setCompoundDrawablePadding(toPx(4));
                int placement = presentation.placement.ordinal();
                // Placement ordinal 0 (Start) puts the icon before the label and ordinal 1 (Top)
                // puts it above. Any other placement throws.
                if (placement != 0) {
                    if (placement != 1) {
                        throw new H1.a_2();
                    }
                    button.setCompoundDrawablesRelative(null, drawableMutate, null, null);
                } else {
                    button.setCompoundDrawablesRelative(drawableMutate, null, null, null);
                }
            }
        }
        // Every key except submit is tagged with xboxSender.
        if (!Objects.equals(key, SubmitAction.INSTANCE)) {
            button.setTag(R.id.xboxSender, true);
        }
        button.setOnClickListener(new ClickDispatcher(4, this, key));
        // The index is read before the FocusTarget is added below, so it equals this key's future
        // position in keys.
        int index = this.keys.size();
        if (Objects.equals(key, SubmitAction.INSTANCE)) {
            AccessibilityUtil.bindAction(button, key, new DispatchRunnable2(index, 2, this));
        }
        button.setOnTouchListener(new TouchActivator(this, index, 1));
        // For the KeyAction key the RepeatTouchListener replaces the TouchActivator set just
        // above, because a view holds only one touch listener. Its repeater is registered in
        // pendingPresses so it can be cancelled later.
        if (Objects.equals(key, KeyAction.INSTANCE)) {
            ButtonRepeater repeater = new ButtonRepeater(this, button);
            this.pendingPresses.put(button, repeater);
            button.setOnTouchListener(new TouchSelectListener(this, button, repeater));
        }
        this.keys.add(new FocusTarget(key, new KeyboardFocusPoint(cx, cy), button));
        GridLayout gridLayout = this.keyGrid;
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        // Zero size with FILL alignment and a weight equal to the span lets GridLayout share the
        // space by span, so a 5-wide key gets five times the width of a single cell.
        layoutParams.width = 0;
        layoutParams.height = 0;
        layoutParams.columnSpec = GridLayout.spec(gridx, w, GridLayout.FILL, w);
        layoutParams.rowSpec = GridLayout.spec(gridy, h, GridLayout.FILL, h);
        layoutParams.setMargins(toPx(2), toPx(2), toPx(2), toPx(2));
        gridLayout.addView(button, layoutParams);
    }

    // Converts dp to pixels by multiplying by the display density and passing the product to
    // Y1.a_2.N.
    public final int toPx(int i) {
        return Y1.a_2.N(i * getResources().getDisplayMetrics().density);
    }

    // Returns false only while the keyboard is hidden. When visible it consumes every event, but
    // only joystick-class (source bit 0x10) ACTION_MOVE events change anything.
    public final boolean handleJoystick(MotionEvent event) {
        if (getVisibility() != 0) {
            return false;
        }
        if (event.getActionMasked() == 2 && (event.getSource() & 16) != 0) {
            // Triggers toggle the symbol and accent pages, with hysteresis between press and release.
            float leftTrigger = Math.max(event.getAxisValue(17), event.getAxisValue(23));
            float rightTrigger = Math.max(event.getAxisValue(18), event.getAxisValue(22));
            boolean wasLeftActive = this.leftStickActive;
            boolean leftActive;
            if (!wasLeftActive && leftTrigger >= 0.55f) {
                onKeyPressed(LeftTriggerAction.INSTANCE);
                leftActive = true;
            } else {
                leftActive = wasLeftActive && leftTrigger > 0.25f;
            }
            this.leftStickActive = leftActive;
            boolean wasRightActive = this.rightStickActive;
            boolean rightActive;
            if (!wasRightActive && rightTrigger >= 0.55f) {
                onKeyPressed(RightTriggerAction.INSTANCE);
                rightActive = true;
            } else {
                rightActive = wasRightActive && rightTrigger > 0.25f;
            }
            this.rightStickActive = rightActive;
            // The hat (D-pad) axes win when either is pushed at least 0.6. Otherwise the left
            // stick X and Y axes are used, with the same 0.6 dead zone.
            float axisValue = event.getAxisValue(MotionEvent.AXIS_HAT_X);
            float axisValue2 = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
            if (!(Math.abs(axisValue) >= 0.6f)) {
                axisValue = event.getAxisValue(0);
            }
            if (!(Math.abs(axisValue2) >= 0.6f)) {
                axisValue2 = event.getAxisValue(1);
            }
            int dirX = axisValue <= -0.6f ? -1 : axisValue >= 0.6f ? 1 : 0;
            int dirY = axisValue2 <= -0.6f ? -1 : axisValue2 >= 0.6f ? 1 : 0;
            long eventTime = event.getEventTime();
            // On release the repeat state is cleared, so the next push counts as a direction
            // change and steps at once.
            if (dirX == 0 && dirY == 0) {
                this.repeatDirX = 0;
                this.repeatDirY = 0;
                this.nextRepeatTime = 0L;
                return true;
            }
            // Only move along the dominant axis.
            if (!(Math.abs(axisValue) >= Math.abs(axisValue2))) {
                dirX = 0;
            }
            if (dirX != 0) {
                dirY = 0;
            }
            boolean changed = dirX != this.repeatDirX || dirY != this.repeatDirY;
            // A new direction steps at once and then waits 330 ms. Holding the same direction
            // steps again every 115 ms after that.
            if (changed || eventTime >= this.nextRepeatTime) {
                moveSelection(dirX, dirY);
                this.nextRepeatTime = eventTime + (changed ? 330L : 115L);
            }
            this.repeatDirX = dirX;
            this.repeatDirY = dirY;
        }
        return true;
    }

    // Moves selectedIndex toward dx and dy using the centre points in keys. When there is no valid
    // current selection or no direction, only the styles are refreshed.
    public final void moveSelection(int dx, int dy) {
        ArrayList list = this.keys;
        if (list.isEmpty()) {
            return;
        }
        ArrayList points = new ArrayList(list.size());
        for (FocusTarget target : (ArrayList<FocusTarget>) list) {
            points.add(target.point);
        }
        int index = this.selectedIndex;
        if (index >= 0 && index < points.size() && !points.isEmpty() && (dx != 0 || dy != 0)) {
            KeyboardFocusPoint origin = (KeyboardFocusPoint) points.get(index);
            // Every index except the current one is passed with the origin and direction to
            // SnapCandidateFunction. Each scored result is a triple whose d is the key index, with
            // e and f as primary and secondary scores.
            b2.i_2 scored = b2.l_2.K(b2.l_2.H(J1.o_2.V(new Z1.d_2(0, points.size() - 1, 1)), new NotEqualPredicate(index)),
                    new SnapCandidateFunction(points, origin, dx, dy));
            b2.h_2 iterator = new b2.h_2(scored);
            // Pick the candidate with the smallest primary score, then the smallest secondary score.
            Object best;
            if (!iterator.hasNext()) {
                best = null;
            } else {
                best = iterator.next();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    I1.m_2 bestTriple = (I1.m_2) best;
                    I1.m_2 nextTriple = (I1.m_2) next;
                    int comparison = v2.k_2.o((Comparable) bestTriple.e, (Comparable) nextTriple.e);
                    if (comparison == 0) {
                        comparison = v2.k_2.o((Comparable) bestTriple.f, (Comparable) nextTriple.f);
                    }
                    if (comparison > 0) {
                        best = next;
                    }
                }
            }
            I1.m_2 bestTriple = (I1.m_2) best;
            // When no candidate comes back, the selection stays where it was.
            if (bestTriple != null) {
                index = ((Number) bestTriple.d).intValue();
            }
        }
        this.selectedIndex = index;
        updateKeyStyles();
    }

    // Applies one key's effect. Submit and close report to the listeners and return without
    // redrawing. Any other key edits state (ignored if state is null) and then redraws, with a
    // full rebuild for shift and page keys because their labels and key sets change.
    public final void onKeyPressed(Marker key) {
        if (Objects.equals(key, SubmitAction.INSTANCE)) {
            XboxKeyboardRequest target = this.textTarget;
            if (target != null) {
                TextInputBuffer buffer = this.state;
                String text = buffer != null ? buffer.text : null;
                // A buffer with null text is reported as an empty string.
                this.callback.onSubmit(target, text == null ? "" : text);
                return;
            }
        } else {
            if (!Objects.equals(key, CloseAction.INSTANCE)) {
                boolean pageChange = Objects.equals(key, RepeatAction.INSTANCE)
                        || Objects.equals(key, LeftTriggerAction.INSTANCE)
                        || Objects.equals(key, RightTriggerAction.INSTANCE);
                TextInputBuffer buffer = this.state;
                if (buffer != null) {
                    if (key instanceof Suggestion) {
                        String value = ((Suggestion) key).value;
                        // The suggestion replaces the whole text only if its char length fits
                        // maxLength, and the cursor then moves to the end counted in code points.
                        if (value.length() <= buffer.maxLength) {
                            buffer.text = value;
                            buffer.cursor = value.codePointCount(0, value.length());
                        }
                    } else if (key instanceof CaseName) {
                        CaseName charKey = (CaseName) key;
                        buffer.insert(buffer.modified ? charKey.upper : charKey.lower);
                    } else if (key.equals(KeyAction.INSTANCE)) {
                        // Remove the code point before the cursor.
                        int cursor = buffer.cursor;
                        if (cursor > 0) {
                            // The cursor counts code points, so both ends are converted to char
                            // offsets. Example: "a😀b" with cursor 2 gives start 1 and end 3, which
                            // removes the surrogate pair and leaves "ab" with cursor 1.
                            int end = buffer.text.offsetByCodePoints(0, cursor);
                            int start = buffer.text.offsetByCodePoints(0, buffer.cursor - 1);
                            String text = buffer.text;
                            if (end < start) {
                                throw new IndexOutOfBoundsException("End index (" + end
                                        + ") is less than start index (" + start + ").");
                            }
                            CharSequence sequence;
                            if (end == start) {
                                sequence = text.subSequence(0, text.length());
                            } else {
                                StringBuilder builder = new StringBuilder(text.length() - (end - start));
                                builder.append(text, 0, start);
                                builder.append(text, end, text.length());
                                sequence = builder;
                            }
                            buffer.text = sequence.toString();
                            buffer.cursor--;
                        }
                    } else if (key.equals(CancelAction.INSTANCE)) {
                        buffer.insert(" ");
                    } else if (key.equals(RepeatAction.INSTANCE)) {
                        buffer.modified ^= true;
                    } else if (key.equals(LeftTriggerAction.INSTANCE)) {
                        // Each trigger toggles between its own page and Letters, so pressing the
                        // left trigger while on Accents goes to Symbols, not back to Letters.
                        buffer.keyboardMode = buffer.keyboardMode != KeyboardMode.Symbols ? KeyboardMode.Symbols : KeyboardMode.Letters;
                    } else if (key.equals(RightTriggerAction.INSTANCE)) {
                        buffer.keyboardMode = buffer.keyboardMode != KeyboardMode.Accents ? KeyboardMode.Accents : KeyboardMode.Letters;
                    } else if (key.equals(DpadAction.INSTANCE)) {
                        String text = buffer.text;
                        // The cursor-left and cursor-right keys move by one code point, and the
                        // new value is passed through v2.c_2.n with 0 and the text's code point
                        // count.
                        buffer.cursor = v2.c_2.n(buffer.cursor - 1, 0, text.codePointCount(0, text.length()));
                    } else if (key.equals(ButtonAction.INSTANCE)) {
                        String text = buffer.text;
                        buffer.cursor = v2.c_2.n(buffer.cursor + 1, 0, text.codePointCount(0, text.length()));
                    } else if (!key.equals(SubmitAction.INSTANCE) && !key.equals(CloseAction.INSTANCE)) {
                        throw new H1.a_2();
                    }
                }
                if (pageChange) {
                    rebuildKeys();
                    return;
                }
                refreshInput();
                return;
            }
            // The close key passes the current request to inputSink.
            XboxKeyboardRequest target = this.textTarget;
            if (target != null) {
                this.inputSink.g(target);
                return;
            }
        }
    }

    // Discards all keys and rebuilds the grid for the current keyboardMode, then restores the
    // selection and redraws. Pending KeyAction repeats are cancelled first so no runnable outlives
    // its button.
    public final void rebuildKeys() {
        FocusTarget previous = (FocusTarget) J1.o_2.d0(this.selectedIndex, this.keys);
        KeyboardFocusPoint previousPoint = previous != null ? previous.point : null;
        for (Map.Entry entry : (Set<Map.Entry>) this.pendingPresses.entrySet()) {
            ((View) entry.getKey()).removeCallbacks((Runnable) entry.getValue());
        }
        this.pendingPresses.clear();
        // Clearing shownCandidates makes the next updateCandidates treat any non-empty result as
        // new, so suggestion keys are appended again after the fresh grid keys.
        this.shownCandidates = Collections.emptyList();
        this.candidateRow.removeAllViews();
        this.keyGrid.removeAllViews();
        this.keys.clear();
        TextInputBuffer textInputBuffer = this.state;
        if (textInputBuffer == null) {
            return;
        }
        // Columns 0–1 hold the cursor-left key, the left trigger and the shift key, and columns
        // 12–13 mirror them with cursor-right, the right trigger and submit. Centre points are in
        // grid units, so a 2×2 key at row 0 is centred at (1.0, 1.0).
        addKey(DpadAction.INSTANCE, 0, 0, 2, 2, 1.0f, 1.0f);
        addKey(LeftTriggerAction.INSTANCE, 0, 2, 2, 1, 1.0f, 2.5f);
        addKey(RepeatAction.INSTANCE, 0, 3, 2, 2, 1.0f, 4.0f);
        int ordinal = textInputBuffer.keyboardMode.ordinal();
        Iterable iterable;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    throw new H1.a_2();
                }
                iterable = KeyboardLayouts.ACCENTED_KEYS;
            } else {
                iterable = KeyboardLayouts.SYMBOL_KEYS;
            }
        } else {
            iterable = KeyboardLayouts.LOWERCASE_KEYS;
        }
        int row = 0;
        // Each inner list is one row of character keys starting at grid column 2. Example: the
        // fourth key of row 1 sits at column 5 with centre (5.5, 1.5).
        for (Object next : iterable) {
            Iterator it = ((List) next).iterator();
            int column = 0;
            while (it.hasNext()) {
                Object next2 = it.next();
                addKey((Marker) next2, column + 2, row, 1, 1, column + 2.5f, row + 0.5f);
                column++;
            }
            row++;
        }
        addKey(ButtonAction.INSTANCE, 12, 0, 2, 2, 13.0f, 1.0f);
        addKey(RightTriggerAction.INSTANCE, 12, 2, 2, 1, 13.0f, 2.5f);
        addKey(SubmitAction.INSTANCE, 12, 3, 2, 2, 13.0f, 4.0f);
        // The bottom row spans columns 2–6 for KeyAction and 7–11 for CancelAction, with centres
        // at 4.5 and 9.5.
        addKey(KeyAction.INSTANCE, 2, 4, 5, 1, 4.5f, 4.5f);
        addKey(CancelAction.INSTANCE, 7, 4, 5, 1, 9.5f, 4.5f);
        // Keep the focus on the key at the same position if there still is one.
        if (previousPoint != null) {
            Iterator it2 = this.keys.iterator();
            int index = 0;
            while (true) {
                if (!it2.hasNext()) {
                    index = -1;
                    break;
                }
                if (((FocusTarget) it2.next()).point.equals(previousPoint)) {
                    break;
                }
                index++;
            }
            if (index >= 0) {
                this.selectedIndex = index;
                refreshInput();
                updateKeyStyles();
                return;
            }
        }
        // Otherwise the selection falls back to the first character key, or -1 if the page has
        // none.
        int firstCharacterIndex = -1;
        int position = 0;
        for (FocusTarget target : (ArrayList<FocusTarget>) this.keys) {
            if (target.key instanceof CaseName) {
                firstCharacterIndex = position;
                break;
            }
            position++;
        }
        this.selectedIndex = firstCharacterIndex;
        refreshInput();
        updateKeyStyles();
    }

    // Recolours every key. Selected wins over a toggled-on shift, symbol or accent key, which wins
    // over the plain character or action style. New drawables are created on every call.
    public final void updateKeyStyles() {
        TextInputBuffer textInputBuffer = this.state;
        Iterator it = this.keys.iterator();
        int index = 0;
        while (it.hasNext()) {
            FocusTarget focusTarget = (FocusTarget) it.next();
            boolean selected = index == this.selectedIndex;
            Marker key = focusTarget.key;
            KeyboardMode mode = textInputBuffer != null ? textInputBuffer.keyboardMode : null;
            boolean toggledOn = (Objects.equals(key, RepeatAction.INSTANCE) && textInputBuffer != null && textInputBuffer.modified)
                    || (Objects.equals(key, LeftTriggerAction.INSTANCE) && mode == KeyboardMode.Symbols)
                    || (Objects.equals(key, RightTriggerAction.INSTANCE) && mode == KeyboardMode.Accents);
            GradientDrawable background = selected ? createBackground(-13515635, -1, 2, 2)
                    : toggledOn ? createBackground(-2689560, -13515635, 2, 2)
                    : key instanceof CaseName ? createBackground(-525830, -6641490, 1, 2) : createBackground(-1182989, -6641490, 1, 2);
            Button button = focusTarget.button;
            button.setBackground(background);
            button.setTextColor(selected ? -16313073 : -14339784);
            index++;
        }
    }

    // Recomputes the suggestion keys from candidates and the typed text. Nothing is offered while
    // allowEmpty is set or when the accent-stripped text is empty, and the row is hidden when
    // there are no candidates at all or allowEmpty is set.
    public final void updateCandidates() {
        int fallbackIndex = 0;
        TextInputBuffer buffer = this.state;
        if (buffer == null) {
            return;
        }
        List filtered = Collections.emptyList();
        boolean masked = buffer.allowEmpty;
        if (!masked) {
            List list = this.candidates;
            String typed = buffer.text;
            String prefix = DiacriticsStripper.stripAccents(typed);
            if (prefix.length() != 0) {
                b2.i_2 matching = b2.l_2.H(J1.o_2.V(list), new KeyboardLambda(3));
                F1.e_2 selector = new F1.e_2(4);
                b2.i_2 scored = b2.l_2.K(new b2.c_2(0, matching, selector), new DispatchFunction(2, prefix));
                b2.c_2 ranked = new b2.c_2(2, scored, new ItemComparator(0));
                b2.j_2 limited = (Object) ranked instanceof b2.f_2 ? ((b2.f_2) (Object) ranked).b() : new b2.o_2(ranked);
                filtered = b2.l_2.L(new b2.c_2(3, limited, new KeyboardLambda(4)));
            }
        }
        LinearLayout row = this.candidateRow;
        row.setVisibility(!this.candidates.isEmpty() && !masked ? 0 : 8);
        if (filtered.equals(this.shownCandidates)) {
            return;
        }
        // The selected key is captured before the suggestion keys are dropped, because removing
        // them can shift or invalidate selectedIndex.
        ArrayList keyList = this.keys;
        FocusTarget selected = (FocusTarget) J1.o_2.d0(this.selectedIndex, keyList);
        Marker selectedKey = selected != null ? selected.key : null;
        // Drop the previous suggestion keys before adding the new ones.
        J1.u_2.T(keyList, new KeyboardLambda(1));
        // Suggestion keys are always appended after the grid keys, so dropping them leaves the
        // indices captured by the grid buttons' touch listeners valid.
        row.removeAllViews();
        this.shownCandidates = filtered;
        Iterator iterator = filtered.iterator();
        int position = 0;
        while (iterator.hasNext()) {
            String word = (String) iterator.next();
            Suggestion key = new Suggestion(word);
            Button button = new Button(getContext());
            button.setText(word);
            button.setAllCaps(false);
            button.setTextSize(this.scale * 12.0f);
            button.setMaxLines(1);
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setMinHeight(0);
            button.setMinimumHeight(0);
            button.setPadding(toPx(5), 0, toPx(5), 0);
            button.setFocusable(false);
            button.setContentDescription(button.getContext().getString(2131558643, word));
            button.setTag(R.id.xboxSender, true);
            button.setOnClickListener(new ClickDispatcher(3, this, key));
            int keyIndex = keyList.size();
            button.setOnTouchListener(new TouchActivator(this, keyIndex, 0));
            // Suggestions get points above row 0 (y = -0.7), spread evenly over x from 2 to 12.
            // Example: with four words the x values are 3.25, 5.75, 8.25 and 10.75.
            keyList.add(new FocusTarget(key, new KeyboardFocusPoint(2.0f + ((10.0f * (position + 0.5f)) / filtered.size()), -0.7f), button));
            row.addView(button, new LinearLayout.LayoutParams(0, -1, 1.0f));
            position++;
        }
        // Only a selection that was on a suggestion needs repair. It moves to an equal suggestion
        // key if one is still shown, otherwise to the first character key, otherwise to -1.
        if (selectedKey instanceof Suggestion) {
            Iterator it = keyList.iterator();
            int index = 0;
            while (true) {
                if (!it.hasNext()) {
                    index = -1;
                    break;
                }
                if (((FocusTarget) it.next()).key.equals(selectedKey)) {
                    break;
                }
                index++;
            }
            if (index < 0) {
                index = -1;
                for (FocusTarget target : (ArrayList<FocusTarget>) keyList) {
                    if (target.key instanceof CaseName) {
                        index = fallbackIndex;
                        break;
                    }
                    fallbackIndex++;
                }
            }
            this.selectedIndex = index;
        }
        updateKeyStyles();
    }

    // Redraws the input field with a visible cursor mark and passes the real text to
    // suggestionSink. It then refreshes suggestions, key styles and the mode label, so every edit
    // from onKeyPressed ends here.
    public final void refreshInput() {
        TextInputBuffer textInputBuffer = this.state;
        if (textInputBuffer == null) {
            return;
        }
        String text = textInputBuffer.text;
        // With allowEmpty set, the display is built from the code point count and a bullet string
        // instead of the real characters. suggestionSink still receives the unmasked text.
        if (textInputBuffer.allowEmpty) {
            text = c2.k_2.G(text.codePointCount(0, text.length()), "\u2022");
        }
        int i = textInputBuffer.cursor;
        int iCodePointCount = text.codePointCount(0, text.length());
        // The cursor is capped at the code point count of the displayed text before it is
        // converted to a char offset.
        if (i > iCodePointCount) {
            i = iCodePointCount;
        }
        int iOffsetByCodePoints = text.offsetByCodePoints(0, i);
        String strSubstring = text.substring(0, iOffsetByCodePoints);
        String strSubstring2 = text.substring(iOffsetByCodePoints);
        // A vertical bar character is inserted at the cursor's char offset. Example: "hello" with
        // cursor 2 shows "he│llo".
        String str = strSubstring + (char) 9474 + strSubstring2;
        TextView textView = this.inputView;
        SpannableString spannableString = new SpannableString(str);
        // The colour span covers exactly the inserted bar, one char at the cursor offset, and flag
        // 33 makes it exclusive at both ends.
        spannableString.setSpan(new ForegroundColorSpan(-16221615), iOffsetByCodePoints, iOffsetByCodePoints + 1, 33);
        textView.setText(spannableString);
        this.suggestionSink.g(textInputBuffer.text);
        updateCandidates();
        updateKeyStyles();
        TextView textView2 = this.modeLabel;
        int ordinal = textInputBuffer.keyboardMode.ordinal();
        String label;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    throw new H1.a_2();
                }
                label = "ÀÉÜ";
            } else {
                label = "#+=";
            }
        } else {
            // On the letters page the label reflects the modified flag, while the symbol and
            // accent pages show fixed labels.
            label = textInputBuffer.modified ? "ABC" : "abc";
        }
        textView2.setText(label);
    }

    // Builds a rounded rectangle. The stroke width and corner radius are given in dp and converted
    // with toPx.
    public final GradientDrawable createBackground(int fill, int stroke, int strokeDp, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(toPx(radiusDp));
        drawable.setStroke(toPx(strokeDp), stroke);
        return drawable;
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        // Cancels any posted key repeats and clears the trigger and joystick repeat state, so a
        // reattached keyboard starts with no latched trigger or pending step.
        for (Map.Entry entry : (Set<Map.Entry>) this.pendingPresses.entrySet()) {
            ((View) entry.getKey()).removeCallbacks((Runnable) entry.getValue());
        }
        this.pendingPresses.clear();
        this.leftStickActive = false;
        this.rightStickActive = false;
        this.repeatDirX = 0;
        this.repeatDirY = 0;
        this.nextRepeatTime = 0L;
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public final boolean onGenericMotionEvent(MotionEvent event) {
        return handleJoystick(event);
    }

    @Override // android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero height is skipped, which keeps the scale from being computed as zero.
        if (h <= 0) {
            return;
        }
        // The scale comes from the height relative to 330 dp, passed with 0.85 and 2.5 to
        // v2.c_2.m. Example: a height of 495 dp gives a ratio of 1.5.
        float fClampFloat = v2.c_2.m((float) h / toPx(330), 0.85f, 2.5f);
        this.scale = fClampFloat;
        this.headerBar.getLayoutParams().height = Y1.a_2.N(toPx(32) * fClampFloat);
        ViewGroup.LayoutParams layoutParams = this.previewPanel.getLayoutParams();
        CharSequence text = this.promptView.getText();
        // The preview shrinks to 45 dp before scaling when there is no prompt text, and uses 68 dp
        // when there is.
        layoutParams.height = Y1.a_2.N(toPx(text.length() == 0 ? 45 : 68) * fClampFloat);
        this.candidateRow.getLayoutParams().height = Y1.a_2.N(toPx(36) * fClampFloat);
        this.inputView.getLayoutParams().height = Y1.a_2.N(toPx(34) * fClampFloat);
        this.headerTitle.setTextSize(16.0f * fClampFloat);
        this.modeLabel.setTextSize(12.0f * fClampFloat);
        this.inputView.setTextSize(17.0f * fClampFloat);
        this.promptView.setTextSize(12.0f * fClampFloat);
        // Existing keys are resized in place because addKey applied the old scale when it created
        // them.
        for (FocusTarget focusTarget : (ArrayList<FocusTarget>) this.keys) {
            focusTarget.button.setTextSize((focusTarget.key instanceof CaseName ? 16.0f : focusTarget.key instanceof Suggestion ? 12.0f : 10.5f) * fClampFloat);
        }
        this.column.requestLayout();
    }

    // Stores the new source list and immediately reapplies filtering against the current text.
    public final void setCandidates(List<String> values) {
        this.candidates = J1.o_2.Z(values);
        updateCandidates();
    }
}
