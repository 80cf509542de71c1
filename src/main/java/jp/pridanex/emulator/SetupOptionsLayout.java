/*
 * Lays out one setup step: a segmented progress bar, a title row, a header, a description, a hint
 * panel and a grid of option buttons. bindStep supplies the content. onMeasure works out every
 * size and position into fields, splits the description into pages and picks how many buttons fit
 * on each page. onLayout and onDraw then place and paint from those fields. The page index, the
 * selected key and the needsFocus flag are shared between these passes. Page changes, and any
 * change in the page count, call refreshCallback.
 */
package jp.pridanex.emulator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class SetupOptionsLayout extends ViewGroup {
    /**
     * Run directly on a page change, and posted from onMeasure when the page count changes.
     */
    public final SetupAction refreshCallback;
    public final TextView titleView;
    public final TextView headerView;
    public final TextView descriptionView;
    public final TextView hintView;
    /**
     * options and optionButtons are parallel lists: index i of each refers to the same option. The
     * click, focus and selection code relies on this.
     */
    public final ArrayList<ItemAction> options = new ArrayList<ItemAction>();
    public final ArrayList<Button> optionButtons = new ArrayList<Button>();
    public final Paint paint = new Paint(1);
    public String title = "";
    public String description = "";
    public String detail = "";
    public String selectedKey = "";
    /**
     * False until the first bindStep, so the first bind always resets the page and the selection.
     */
    public boolean hasState;
    /**
     * Set whenever focus should move to the selected button. It is cleared only once requestFocus
     * succeeds in onLayout.
     */
    public boolean needsFocus;
    /**
     * Index of the current step, used for the progress colors and the step counter.
     */
    public int selectedIndex;
    /**
     * The fields from here to buttonsPerPage are written only by onMeasure and read by onLayout
     * and onDraw.
     */
    public int margin;
    public int gap;
    public int availableWidth;
    public int leftOffset;
    public int topRowHeight;
    public int contentTop;
    public int contentWidth;
    public int contentHeight;
    public int headerHeight;
    public int hintHeight;
    public int descriptionHeight;
    public int optionsLeft;
    public int optionsTop;
    public int optionsWidth;
    public int optionHeight;
    public int optionsAreaHeight;
    public int optionWidth;
    public int columns = 1;
    public int currentPage;
    public int pageCount = 1;
    public int buttonsPerPage = 1;

    public SetupOptionsLayout(InitialSetupActivity activity, SetupAction refreshCallback) {
        super(activity);
        this.refreshCallback = refreshCallback;
        this.setBackgroundColor(-16052723);
        // A ViewGroup skips onDraw by default, and the progress segments and hint bar are painted
        // there.
        this.setWillNotDraw(false);
        this.setFocusable(false);
        this.titleView = SettingsTransfer.createLabel(activity, "", 12, -4669252, true);
        this.titleView.setIncludeFontPadding(false);
        this.titleView.setMaxLines(1);
        this.titleView.setAutoSizeTextTypeUniformWithConfiguration(9, 12, 1, 2);
        this.headerView = SettingsTransfer.createLabel(activity, "", 32, -854541, false);
        this.headerView.setAutoSizeTextTypeUniformWithConfiguration(24, 32, 1, 2);
        this.headerView.setIncludeFontPadding(false);
        this.descriptionView = SettingsTransfer.createLabel(activity, "", 15, -4669252, false);
        this.descriptionView.setIncludeFontPadding(false);
        this.descriptionView.setBreakStrategy(0);
        this.descriptionView.setHyphenationFrequency(0);
        this.hintView = SettingsTransfer.createLabel(activity, "", 13, -854541, false);
        this.hintView.setIncludeFontPadding(false);
        this.hintView.setBackground(SettingsTransfer.createBackground(activity, -267247335));
        int padding = SettingsTransfer.dpToPx(activity, 12.0f);
        this.hintView.setPadding(padding, padding, padding, padding);
        this.addView(this.titleView);
        this.addView(this.headerView);
        this.addView(this.descriptionView);
        this.addView(this.hintView);
    }

    /**
     * Sizes below 1 are raised to 1, so a zero or negative size still gives a valid exact spec.
     */
    public static int exactSpec(int value) {
        return MeasureSpec.makeMeasureSpec((int)Math.max(1, value), 1073741824);
    }

    /**
     * Clicks the first button whose key matches selectedKey, but only if it is shown and enabled.
     * If none qualifies, nothing happens.
     */
    public void clickSelected() {
        int index = 0;
        while (index < this.options.size()) {
            if (this.options.get(index).key.equals(this.selectedKey) && this.optionButtons.get(index).isShown() && this.optionButtons.get(index).isEnabled()) {
                this.optionButtons.get(index).performClick();
                return;
            }
            ++index;
        }
    }

    /**
     * Uses descriptionView as a measuring tool, which overwrites its text. onMeasure therefore
     * sets the real page text only after all paging is done.
     */
    public Layout measureText(int width, int height, String text) {
        this.descriptionView.setText((CharSequence)text);
        this.descriptionView.measure(SetupOptionsLayout.exactSpec(width), SetupOptionsLayout.exactSpec(height));
        return this.descriptionView.getLayout();
    }

    public void changePage(int delta) {
        // floorMod wraps in both directions: with 3 pages, page 0 plus delta -1 gives page 2.
        // Math.max keeps the divisor at least 1.
        this.currentPage = Math.floorMod(this.currentPage + delta, Math.max(1, this.pageCount));
        // Clearing the key makes onMeasure select and focus the first button on the new page.
        this.selectedKey = "";
        this.needsFocus = true;
        this.requestLayout();
        this.refreshCallback.run();
    }

    public void selectKey(String key) {
        this.selectedKey = key;
        int index = 0;
        while (index < this.optionButtons.size()) {
            // Only the matching button is marked activated; every other button is cleared.
            this.optionButtons.get(index).setActivated(this.options.get(index).key.equals(key));
            ++index;
        }
    }

    public void bindStep(int selectedIndex, String title, String description, String detail, List<ItemAction> options) {
        boolean sameOptions;
        // A new step, or the first bind, starts at page 0 with nothing selected. Rebinding the
        // same step keeps the page and selection.
        if (!this.hasState || this.selectedIndex != selectedIndex) {
            this.currentPage = 0;
            this.selectedKey = "";
            this.needsFocus = true;
        }
        this.selectedIndex = selectedIndex;
        this.hasState = true;
        this.title = title;
        this.description = description;
        this.detail = detail == null ? "" : detail;
        this.headerView.setText((CharSequence)title);
        // Buttons are reused only when the new options have the same keys and labels in the same
        // order. Their click listeners hold fixed indices, so reuse is only correct when the
        // positions match.
        sameOptions = options.size() == this.options.size();
        if (sameOptions) {
            for (int index = 0; index < options.size(); ++index) {
                if (options.get(index).key.equals(this.options.get(index).key) && options.get(index).label.equals(this.options.get(index).label)) continue;
                sameOptions = false;
                break;
            }
        }
        if (!sameOptions) {
            for (Button button : this.optionButtons) {
                this.removeView((View)button);
            }
            this.optionButtons.clear();
            this.needsFocus = true;
        }
        // The option list is always replaced, so changed details, icons or checked flags reach
        // onMeasure even when the buttons are reused.
        this.options.clear();
        this.options.addAll(options);
        if (!sameOptions) {
            for (int index = 0; index < this.options.size(); ++index) {
                ItemAction option = this.options.get(index);
                Button button = SettingsTransfer.createButton(this.getContext(), option.label, false);
                SettingsTransfer.setRowBackground(button, -267247335);
                button.setFocusableInTouchMode(true);
                // The minimum sizes are zeroed so the exact sizes from onMeasure decide the button
                // size, not the platform defaults.
                button.setMinimumHeight(0);
                button.setMinHeight(0);
                button.setMinimumWidth(0);
                button.setMinWidth(0);
                button.setIncludeFontPadding(false);
                button.setAutoSizeTextTypeUniformWithConfiguration(12, 16, 1, 2);
                // The listeners capture this button's index and option, so each one is bound to
                // its place in the parallel lists.
                button.setOnClickListener(new ClickDispatcher2(this, index, 3));
                button.setOnFocusChangeListener(new FocusHandler(0, this, option));
                BackgroundRunnable action = new BackgroundRunnable(29, this, option);
                AccessibilityUtil.bindAction(button, option.key, action);
                this.optionButtons.add(button);
                this.addView(button);
            }
        }
        this.requestLayout();
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int steps = SetupStep.values().length;
        int segmentGap = SettingsTransfer.dpToPx(this.getContext(), 5.0f);
        // The bar is split into equal segments with a 5dp gap between them. For example, 1000px
        // wide with 5 steps and a 10px gap gives (1000 - 40) / 5 = 192px per segment.
        float segmentWidth = (float)(this.availableWidth - segmentGap * (steps - 1)) / (float)steps;
        float y = this.margin + this.topRowHeight + SettingsTransfer.dpToPx(this.getContext(), 8.0f);
        for (int index = 0; index < steps; ++index) {
            // finished steps, the current step and the steps still ahead each get their own color
            this.paint.setColor(index < this.selectedIndex ? -15696880 : (index == this.selectedIndex ? -854541 : -12424114));
            float left = (float)this.leftOffset + (float)index * (segmentWidth + (float)segmentGap);
            canvas.drawRect(left, y, left + segmentWidth, y + (float)SettingsTransfer.dpToPx(this.getContext(), 2.0f), this.paint);
        }
        // A visible hint gets a 2dp accent bar drawn just outside its left edge.
        if (this.hintView.getVisibility() == View.VISIBLE) {
            this.paint.setColor(-15696880);
            canvas.drawRect((float)this.hintView.getLeft() - (float)SettingsTransfer.dpToPx(this.getContext(), 2.0f), (float)this.hintView.getTop(), (float)this.hintView.getLeft(), (float)this.hintView.getBottom(), this.paint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = this.margin;
        int spacing = this.gap;
        this.titleView.layout(this.leftOffset, y, this.leftOffset + this.availableWidth, y + this.topRowHeight);
        this.headerView.layout(this.leftOffset, this.contentTop, this.leftOffset + this.contentWidth, this.contentTop + this.headerHeight);
        // The header gap is added only when the header is shown, so a hidden header leaves no
        // empty space above the description.
        y = this.contentTop + this.headerHeight + (this.headerHeight > 0 ? spacing : 0);
        this.descriptionView.layout(this.leftOffset, y, this.leftOffset + this.contentWidth, y + this.descriptionHeight);
        // The hint is pinned to the bottom of the content area.
        this.hintView.layout(this.leftOffset, this.contentTop + this.contentHeight - this.hintHeight, this.leftOffset + this.contentWidth, this.contentTop + this.contentHeight);
        int optionSpacing = SettingsTransfer.dpToPx(this.getContext(), 10.0f);
        int position = 0;
        // Only visible buttons take a grid slot, so the first button on a page always starts at
        // row 0, column 0. With 2 columns, slot 3 goes to column 1, row 1.
        for (Button button : this.optionButtons) {
            if (button.getVisibility() != View.VISIBLE) continue;
            int x = this.optionsLeft + (position % this.columns) * (this.optionWidth + optionSpacing);
            int yPosition = this.optionsTop + (position / this.columns) * (this.optionHeight + optionSpacing);
            button.layout(x, yPosition, x + this.optionWidth, yPosition + this.optionHeight);
            ++position;
        }
        if (!this.needsFocus) {
            return;
        }
        // Focus goes to the first visible button with the selected key. If requestFocus fails,
        // needsFocus stays set and the next layout tries again.
        for (int index = 0; index < this.optionButtons.size(); ++index) {
            if (this.optionButtons.get(index).getVisibility() != View.VISIBLE || !this.options.get(index).key.equals(this.selectedKey)) continue;
            if (this.optionButtons.get(index).requestFocus()) {
                this.needsFocus = false;
            }
            return;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = ViewGroup.MeasureSpec.getSize(widthMeasureSpec);
        int height = ViewGroup.MeasureSpec.getSize(heightMeasureSpec);
        float appScale = this.getResources().getDisplayMetrics().density;
        float fontScale = this.getResources().getConfiguration().fontScale;
        // A short view, under 260dp scaled by fontScale, uses an 8dp gap instead of 16dp.
        this.gap = SettingsTransfer.dpToPx(this.getContext(), (float)height < (float)SettingsTransfer.dpToPx(this.getContext(), 260.0f) * fontScale ? 8.0f : 16.0f);
        // The margin is the smallest of 24dp, a twentieth of the width and a twentieth of the
        // height.
        this.margin = Math.min(SettingsTransfer.dpToPx(this.getContext(), 24.0f), Math.min(width / 20, height / 20));
        // The usable width is capped at 1080dp, and leftOffset centres it.
        this.availableWidth = Math.max(1, Math.min(width - this.margin * 2, SettingsTransfer.dpToPx(this.getContext(), 1080.0f)));
        this.leftOffset = (width - this.availableWidth) / 2;
        // The title row is at least 18dp, or 1.4 times a 12sp line if that is taller, and never
        // more than a quarter of the height.
        this.topRowHeight = Math.max(SettingsTransfer.dpToPx(this.getContext(), 18.0f), Math.round(TypedValue.applyDimension(2, 12.0f, this.getResources().getDisplayMetrics()) * 1.4f));
        this.topRowHeight = Math.min(Math.max(1, height / 4), this.topRowHeight);
        this.contentTop = this.margin + this.topRowHeight + this.gap + SettingsTransfer.dpToPx(this.getContext(), 8.0f);
        int availableContentHeight = Math.max(1, height - this.contentTop - this.margin);
        // Content and options sit side by side when the usable width is at least 520dp, or wider
        // than 2.6 times the height. Otherwise they are stacked.
        boolean sideLayout = (float)this.availableWidth / appScale >= 520.0f || (float)this.availableWidth > (float)height * 2.6f;
        // Side by side, the text column takes 38% of the width left after the gap, with options to
        // its right. Stacked, the text takes 46% of the height, with options below. The gap under
        // stacked text is at most a quarter of the leftover height.
        this.contentWidth = sideLayout ? Math.max(1, (int)((float)(this.availableWidth - this.gap) * 0.38f)) : this.availableWidth;
        this.contentHeight = sideLayout ? availableContentHeight : Math.max(1, (int)((float)availableContentHeight * 0.46f));
        this.optionsLeft = sideLayout ? this.leftOffset + this.contentWidth + this.gap : this.leftOffset;
        this.optionsTop = sideLayout ? this.contentTop : this.contentTop + this.contentHeight + Math.min(this.gap, Math.max(0, availableContentHeight - this.contentHeight) / 4);
        this.optionsWidth = Math.max(1, Math.min(sideLayout ? this.availableWidth - this.contentWidth - this.gap : this.availableWidth, SettingsTransfer.dpToPx(this.getContext(), 520.0f)));
        this.optionsAreaHeight = Math.max(1, height - this.margin - this.optionsTop);
        // The header is measured with its height capped at the content height, and the hint with
        // unlimited height. This gives their natural heights for the narrow test.
        this.headerView.measure(SetupOptionsLayout.exactSpec(this.contentWidth), MeasureSpec.makeMeasureSpec((int)Math.max(1, this.contentHeight), (int)Integer.MIN_VALUE));
        this.hintView.setText((CharSequence)this.detail);
        this.hintView.measure(SetupOptionsLayout.exactSpec(this.contentWidth), MeasureSpec.makeMeasureSpec((int)0, (int)0));
        int hintGap = this.detail.isEmpty() ? 0 : this.hintView.getMeasuredHeight();
        // The layout counts as narrow when the content area is under 220dp scaled by font size, or
        // when 64dp of text room plus the header and hint would overflow it.
        boolean narrow = (float)this.contentHeight < (float)SettingsTransfer.dpToPx(this.getContext(), 220.0f) * fontScale ? true : (float)SettingsTransfer.dpToPx(this.getContext(), 64.0f) * fontScale + (float)(this.headerView.getMeasuredHeight() + hintGap) > (float)this.contentHeight;
        this.headerView.setVisibility(narrow ? View.GONE : View.VISIBLE);
        this.hintView.setVisibility(narrow || this.detail.isEmpty() ? View.GONE : View.VISIBLE);
        this.headerHeight = narrow ? 0 : this.headerView.getMeasuredHeight();
        this.hintHeight = this.hintView.getVisibility() == View.VISIBLE ? hintGap : 0;
        // The description gets whatever remains after the visible header and hint and their gaps,
        // and at least 1px.
        this.descriptionHeight = Math.max(1, this.contentHeight - this.headerHeight - this.hintHeight - (this.headerHeight > 0 ? this.gap : 0) - (this.hintHeight > 0 ? this.gap : 0));
        // When narrow, the title and hint text are folded into the description with blank lines,
        // so nothing is lost while the header and hint are hidden.
        String sourceText = narrow ? this.title + "\n\n" + this.description + (this.detail.isEmpty() ? "" : "\n\n" + this.detail) : this.description;
        // split the text into pages that fit the description area
        ArrayList<String> pageTexts = new ArrayList<String>();
        while (true) {
            int visibleLineCount;
            Layout layout = this.measureText(this.contentWidth, this.descriptionHeight, sourceText);
            visibleLineCount = 0;
            while (visibleLineCount + 1 < layout.getLineCount() && layout.getLineBottom(visibleLineCount + 1) <= this.descriptionHeight) {
                ++visibleLineCount;
            }
            int end = layout.getLineEnd(visibleLineCount);
            // An end of 0 takes the rest of the text, so the loop cannot get stuck without moving
            // forward.
            if (end <= 0) {
                end = sourceText.length();
            }
            String slice = sourceText.substring(0, end);
            int sliceLength = slice.length();
            // Trailing newlines are trimmed so a page does not end in blank lines. The trimmed
            // text is measured again because its height can differ.
            while (sliceLength > 0 && slice.charAt(sliceLength - 1) == '\n') {
                --sliceLength;
            }
            String sliceWithoutTrailingNewline = slice.substring(0, sliceLength);
            Layout pageLayout = this.measureText(this.contentWidth, this.descriptionHeight, sliceWithoutTrailingNewline);
            while (pageLayout.getLineBottom(pageLayout.getLineCount() - 1) > this.descriptionHeight && visibleLineCount > 0) {
                --visibleLineCount;
                end = layout.getLineEnd(visibleLineCount);
                slice = sourceText.substring(0, end);
                for (sliceLength = slice.length(); sliceLength > 0 && slice.charAt(sliceLength - 1) == '\n'; --sliceLength) {
                }
                sliceWithoutTrailingNewline = slice.substring(0, sliceLength);
                pageLayout = this.measureText(this.contentWidth, this.descriptionHeight, sliceWithoutTrailingNewline);
            }
            // A slice that is empty after trimming is skipped unless it ends the text. For an
            // empty description this gives exactly one empty page.
            if (!sliceWithoutTrailingNewline.isEmpty() || end == sourceText.length()) {
                pageTexts.add(sliceWithoutTrailingNewline);
            }
            // The consumed text is removed, and the loop stops when none is left.
            if ((sourceText = sourceText.substring(end)).isEmpty()) break;
        }
        // Guarantees at least one page, so the page lookup below always has an entry.
        if (pageTexts.isEmpty()) {
            pageTexts.add("");
        }
        // Two columns are used only for more than 2 options and an options width of at least
        // 360dp, enlarged when the font scale is above about 1.18.
        this.columns = this.options.size() > 2 && (float)this.optionsWidth >= (float)SettingsTransfer.dpToPx(this.getContext(), 360.0f) * Math.max(1.0f, 0.85f * fontScale) ? 2 : 1;
        int columnGap = SettingsTransfer.dpToPx(this.getContext(), 10.0f);
        // For example, a 730px options width with 2 columns and a 10px gap gives (730 - 10) / 2 =
        // 360px per button.
        this.optionWidth = Math.max(1, (this.optionsWidth - columnGap * (this.columns - 1)) / this.columns);
        // Detail lines need at least 180dp of options height, scaled by font size. Icons need
        // 80dp, which is not font-scaled.
        boolean showDetails = (float)this.optionsAreaHeight >= (float)SettingsTransfer.dpToPx(this.getContext(), 180.0f) * fontScale;
        int rawOptionHeight = 0;
        for (int index = 0; index < this.optionButtons.size(); ++index) {
            Button button = this.optionButtons.get(index);
            ItemAction option = this.options.get(index);
            boolean showIcon = this.optionsAreaHeight >= SettingsTransfer.dpToPx(this.getContext(), 80.0f);
            boolean showOptionDetail = showDetails && !option.detail.isEmpty();
            SpannableStringBuilder text = new SpannableStringBuilder(option.label);
            String detailText = option.detail;
            if (showOptionDetail) {
                int start = text.length();
                text.append('\n').append((CharSequence)detailText);
                text.setSpan(new RelativeSizeSpan(0.8125f), start, text.length(), 33);
                text.setSpan(new TextAppearanceSpan("sans-serif", 0, 0, SettingsTransfer.secondaryTextColors(), null), start, text.length(), 33);
            }
            // The text, and below it the drawables, are reset only when they differ, because
            // setting them from inside onMeasure would request another layout.
            if (!text.toString().contentEquals(button.getText())) {
                button.setText((CharSequence)text);
            }
            int horizontalPadding = SettingsTransfer.dpToPx(this.getContext(), showIcon ? 14.0f : 8.0f);
            button.setPadding(horizontalPadding, SettingsTransfer.dpToPx(this.getContext(), 10.0f), horizontalPadding, SettingsTransfer.dpToPx(this.getContext(), 10.0f));
            String iconName = showIcon ? option.iconName : "";
            // The tag caches the icon name and checked flag, so drawables are reloaded only when
            // either changes. The icon goes at the start and the check mark at the end.
            String stateSignature = iconName + ":" + option.checked;
            if (!stateSignature.equals(button.getTag())) {
                button.setTag(stateSignature);
                button.setCompoundDrawablesRelativeWithIntrinsicBounds(showIcon && !option.iconName.isEmpty()
                        ? IconView.renderIcon(22, this.getContext(), option.iconName) : null, null, option.checked ? IconView.renderIcon(16, this.getContext(), "check") : null, null);
                button.setCompoundDrawablePadding(SettingsTransfer.dpToPx(this.getContext(), 10.0f));
            }
            // The spoken description always includes the detail, even when the detail line is
            // hidden. For checked options it is wrapped in a formatted string resource.
            String accessibilityText = option.label + (detailText.isEmpty() ? "" : "\n" + detailText);
            if (option.checked) {
                accessibilityText = this.getContext().getString(2131559557, new Object[]{accessibilityText});
            }
            button.setContentDescription((CharSequence)accessibilityText);
            button.measure(SetupOptionsLayout.exactSpec(this.optionWidth), MeasureSpec.makeMeasureSpec((int)0, (int)0));
            // The tallest natural height across all buttons, including those on other pages, sets
            // one height shared by every page.
            rawOptionHeight = Math.max(rawOptionHeight, button.getMeasuredHeight());
        }
        // Buttons are at least 64dp tall with details shown, or 48dp without, and never taller
        // than the options area.
        this.optionHeight = Math.max(1, Math.min(this.optionsAreaHeight, Math.max(SettingsTransfer.dpToPx(this.getContext(), showDetails ? 64.0f : 48.0f), rawOptionHeight)));
        // Rows per page run from 1 to 4. For example, a 400px area with 90px buttons and a 10px
        // gap gives (400 + 10) / (90 + 10) = 4 rows.
        int singlePageOptionRows = Math.max(1, Math.min(4, (this.optionsAreaHeight + columnGap) / (this.optionHeight + columnGap)));
        this.buttonsPerPage = Math.max(1, this.columns * singlePageOptionRows);
        int previousPageCount = this.pageCount;
        // The page count is the larger of the text pages and the button pages. For example, 7
        // options at 4 per page and 3 text pages gives 3 pages.
        this.pageCount = Math.max(pageTexts.size(), Math.max(1, (this.options.size() + this.buttonsPerPage - 1) / this.buttonsPerPage));
        this.currentPage = Math.min(this.currentPage, this.pageCount - 1);
        // On pages beyond the last text page, the last text page stays shown.
        this.descriptionView.setText((CharSequence)pageTexts.get(Math.min(this.currentPage, pageTexts.size() - 1)));
        String stepText = this.getContext().getString(2131559593, new Object[]{this.selectedIndex + 1, SetupStep.values().length});
        // The page counter is added to the step counter only when there is more than one page.
        String currentStepText = this.pageCount > 1 ? stepText + "  \u00b7  " + this.getContext().getString(2131559579, new Object[]{this.currentPage + 1, this.pageCount}) : stepText;
        this.titleView.setText((CharSequence)currentStepText);
        this.titleView.measure(SetupOptionsLayout.exactSpec(this.availableWidth), SetupOptionsLayout.exactSpec(this.topRowHeight));
        this.headerView.measure(SetupOptionsLayout.exactSpec(this.contentWidth), SetupOptionsLayout.exactSpec(this.headerHeight));
        this.descriptionView.measure(SetupOptionsLayout.exactSpec(this.contentWidth), SetupOptionsLayout.exactSpec(this.descriptionHeight));
        this.hintView.measure(SetupOptionsLayout.exactSpec(this.contentWidth), SetupOptionsLayout.exactSpec(this.hintHeight));
        // Likewise, pages beyond the last button page keep showing the last button page.
        int pageIndex = Math.min(this.currentPage, Math.max(1, (this.options.size() + this.buttonsPerPage - 1) / this.buttonsPerPage) - 1);
        int firstVisibleOptionIndex = pageIndex * this.buttonsPerPage;
        int visibleCount = Math.min(this.buttonsPerPage, Math.max(0, this.options.size() - firstVisibleOptionIndex));
        boolean selectedVisible = false;
        for (int index = 0; index < this.optionButtons.size(); ++index) {
            Button optionButton = this.optionButtons.get(index);
            boolean visible = index >= firstVisibleOptionIndex && index < firstVisibleOptionIndex + visibleCount;
            optionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) continue;
            optionButton.measure(SetupOptionsLayout.exactSpec(this.optionWidth), SetupOptionsLayout.exactSpec(this.optionHeight));
            selectedVisible |= this.options.get(index).key.equals(this.selectedKey);
        }
        // If the selected key is not among this page's buttons, the page's first button becomes
        // the selection and receives focus.
        if (!selectedVisible && visibleCount > 0) {
            this.selectKey(this.options.get(firstVisibleOptionIndex).key);
            this.needsFocus = true;
        }
        this.setMeasuredDimension(width, height);
        // The callback is posted rather than called, because this code is still inside the measure
        // pass.
        if (previousPageCount != this.pageCount) {
            this.post(this.refreshCallback);
        }
    }
}
