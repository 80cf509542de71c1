/*
 * Builds the launcher's game-library screen and rebuilds it whenever the section, view mode,
 * search text or size changes. `section` picks what `rebuild()` lays out: 0 is the about panel, 1
 * pinned, 2 recent and 3 all games. `viewMode` picks the list, cover flow or grid that
 * `refreshGrid()` places inside it. Both methods throw away and recreate their views, so they
 * first call `saveSelection()` to store scroll state and the selected game under the old
 * `stateKey()`, then restore both under the new key. Key and touch input pass through
 * `handleKey()`. A compatibility catalog lives from attach to detach and feeds the status badge.
 */
package jp.pridanex.emulator;

import choices.ChoiceMapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public final class GameLibraryView extends FrameLayout {

    public final GameIcons gameIcons;
    /**
     * Holds the "metro_pins" set and the "metro_section" value; `setSection` writes the section
     * back here.
     */
    public final SharedPreferences metroPrefs;
    /**
     * Separate preferences file that stores only the view mode as a string; `handleKey` rewrites
     * it when the shoulder buttons cycle modes.
     */
    public final SharedPreferences viewPrefs;
    public final EditText searchField;
    public final RecommendedSettingsManager settingsManager;
    public final ContainerLayout carouselHost;
    /**
     * Mutable copy of the stored pin set, taken because the set returned by getStringSet must not
     * be modified. It drives the pinned filter, the pinned count in the nav label and the
     * pin/unpin menu text.
     */
    public final HashSet pins;
    /**
     * Int mode code: 3 builds a list, 4 a cover flow, 2 a grid of 96dp columns, and any other
     * value a grid of 128dp columns.
     */
    public int viewMode;
    /**
     * Always kept within 0..3 by clamping; 0 shows the about panel and builds no game grid.
     */
    public int section;
    /**
     * Source list for `refreshGrid`; entries with the same key are collapsed there, keeping the
     * first one.
     */
    public List games = Collections.EMPTY_LIST;
    /**
     * Maps game key to a Long play count; a missing key counts as 0, which hides the game from the
     * recent section.
     */
    public Map playCounts = Collections.EMPTY_MAP;
    public CompatibilityCatalog catalog;
    /**
     * When non-null, `rebuild` adds a footer item labelled with `subtitlePrefix` and the cancel
     * text, and the item runs this callback.
     */
    public OnDismiss extraInfo;
    /**
     * Current game; `refreshGrid` may replace it with the stored or first match, and
     * `updateStatus` and the title read it.
     */
    public GameEntry selectedGame;
    /**
     * When set, `rebuild` puts a last-played card at the top of the side nav, and that card takes
     * default focus.
     */
    public GameEntry lastPlayed;
    public SettingsRow statusBadge;
    public TextView titleView;
    public TextView footerView;
    /**
     * First focus target built by `rebuild`: the last-played card if present, otherwise the first
     * nav button. `activateFocused` clicks it as a fallback.
     */
    public View defaultFocus;
    /**
     * Takes precedence over real focus in `findActiveView`, but only while it is shown and
     * attached.
     */
    public View preferredFocus;
    public LinearLayout buttonA;
    public LinearLayout buttonX;
    public LinearLayout buttonY;
    /**
     * Null when `section` is 0, so `refreshGrid` does nothing on the about panel.
     */
    public FrameLayout gridContainer;
    public HintState carousel;
    /**
     * Usable height for the game area, computed in `rebuild`; tablet text sizes and margins are
     * fractions of it.
     */
    public int contentHeight;
    public String subtitlePrefix;
    /**
     * UI scale kept within 0.7..1.0 by `rebuild`; `scaledPx` multiplies every scaled dimension by
     * it.
     */
    public float scale;
    /**
     * Stores view state per `stateKey()`, so each section, mode and search combination keeps its
     * own scroll positions.
     */
    public DriverStore pageState;
    /**
     * Maps a `stateKey()` to the key of the game last selected under it.
     */
    public Bundle selections;
    /**
     * Key under which the current views were built; null means there is nothing worth saving yet.
     */
    public String lastStateKey;
    public static final int initialValue = 0;

    public GameLibraryView(LauncherActivity context, GameIcons cache, SharedPreferences prefs,
            RecommendedSettingsManager settingsManager, Bundle savedState) {
        super(context);
        this.subtitlePrefix = "";
        this.scale = 1.0F;
        this.pageState = new DriverStore();
        this.selections = new Bundle();
        this.gameIcons = cache;
        this.metroPrefs = prefs;
        this.settingsManager = settingsManager;
        // Copied so that later pin changes never write into the set held by SharedPreferences.
        this.pins = new HashSet(prefs.getStringSet("metro_pins", Collections.EMPTY_SET));
        this.viewPrefs = context.getSharedPreferences("modern_library_ui", initialValue);
        // The stored mode string is parsed into the int code; a malformed or missing value falls
        // back to mode 1.
        String storedMode = viewPrefs.getString("view_mode", "CoverGrid");
        int parsedMode;
        try {
            parsedMode = StringUtils.parseViewMode(storedMode);
        } catch (IllegalArgumentException | NullPointerException e) {
            parsedMode = 1;
        }
        this.viewMode = parsedMode;
        this.searchField = new EditText(context);
        searchField.setId(R.id.cancel_label);
        SettingsTransfer.styleEditText(searchField);
        // The cast below relies on `attachSearchTag` having stored a ViewTag under
        // search_input_frame; without it this line throws.
        NameListSupplier notifyTouch = new NameListSupplier(2, this);
        SettingsTransfer.attachSearchTag(searchField);
        ((ViewTag) searchField.getTag(R.id.search_input_frame)).supplier = notifyTouch;
        searchField.setSingleLine(true);
        searchField.setMinWidth(initialValue);
        searchField.setHint(R.string.settings_empty);
        searchField.setContentDescription(context.getString(R.string.settings_empty));
        searchField.setInputType(524289);
        searchField.setImeOptions(268435459);
        searchField.setOnEditorActionListener(new SearchEditorActionListener(this, context));
        searchField.addTextChangedListener(new SearchTextWatcher(2, this));
        // Clamps the stored section into 0..3; a stored 7 becomes 3 and a stored -2 becomes 0.
        this.section = Math.max(initialValue, Math.min(3, prefs.getInt("metro_section", initialValue)));
        // Saved instance state wins over preferences: pages, selections, section (defaulting to
        // the preference value and clamped again) and search text.
        if (savedState != null) {
            this.pageState = new DriverStore(savedState.getBundle("pages"));
            if (savedState.getBundle("selections") != null) {
                // Copies the bundle so later `putString` calls do not write into the bundle that
                // was passed in.
                this.selections = new Bundle(savedState.getBundle("selections"));
            }
            this.section = Math.max(initialValue, Math.min(3, savedState.getInt("section", this.section)));
            searchField.setText(savedState.getString("search", ""));
        }
        setLayoutDirection(initialValue);
        setBackgroundColor(-16052723);
        // Added first, so the slideshow is drawn beneath `carouselHost`, which holds all the
        // library UI and the carousel.
        addView(new BackgroundSlideshowView(context), new FrameLayout.LayoutParams(-1, -1));
        // The host is given the same action code that `onSizeChanged` posts.
        carouselHost = new ContainerLayout(context, new ActionRunner(this, 5));
        addView(carouselHost, new FrameLayout.LayoutParams(-1, -1));
        carouselHost.addOnAttachStateChangeListener(new GlobalFocusAttachListener(carouselHost));
        getViewTreeObserver().addOnGlobalFocusChangeListener(new FocusTrackingListener(this, initialValue));
        getViewTreeObserver().addOnPreDrawListener(new HintTextUpdater(initialValue, this));
    }

    /**
     * Scales a dp value by `scale` before converting it; at scale 0.8, 10dp converts as 8dp.
     */
    public final int scaledPx(float dp) {
        return SettingsTransfer.dpToPx(getContext(), dp * scale);
    }

    /**
     * Calls `saveSelection` first so the live views' state and the selected game land in
     * `pageState` and `selections` before they are written out. The keys match those the
     * constructor reads back.
     */
    public final Bundle saveState() {
        saveSelection();
        Bundle savedState = new Bundle();
        savedState.putBundle("pages", pageState.toBundle());
        savedState.putBundle("selections", new Bundle(selections));
        savedState.putInt("section", section);
        savedState.putString("search", searchText());
        return savedState;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        CompatibilityCatalog newCatalog = new CompatibilityCatalog(getContext());
        this.catalog = newCatalog;
        ActionRunner onLoaded = new ActionRunner(this, 4);
        if (newCatalog.closed) {
            return;
        }
        newCatalog.loadTask = onLoaded;
        AtomicFileStore state = newCatalog.shared;
        AtomicFileStore lockedState;
        synchronized (state) {
            // Already loaded data is delivered to the listener right away.
            if (newCatalog.shared.loaded) {
                // The posted runnable gets only a weak reference, so a pending post does not by
                // itself keep the catalog reachable.
                Reference reference = new WeakReference<>(newCatalog);
                CompatibilityCatalog referenced = (CompatibilityCatalog) reference.get();
                if (referenced != null && !referenced.closed) {
                    referenced.mainHandler.post(new DispatchRunnable3(9, reference));
                }
            }
            AtomicFileStore current = newCatalog.shared;
            // Another fetch is already running, so no second one is queued.
            if (current.dirty) {
                return;
            }
            if (current.loaded) {
                g1.b_2 snapshot = current.state;
                long now = System.currentTimeMillis();
                long fetchedAt = snapshot.b;
                // Skip the refresh while the data is younger than a day or a retry is not yet due.
                if ((now >= fetchedAt && now - fetchedAt < 86400000L)
                        || newCatalog.shared.lastModified > System.currentTimeMillis()) {
                    return;
                }
            }
            lockedState = newCatalog.shared;
            // `loading` is set while the lock is held, so a concurrent attach sees it and returns
            // instead of starting a duplicate fetch.
            lockedState.dirty = true;
        }
        NoticeCatalogLoader callback = newCatalog.client;
        // The task runs on the shared executor after the lock is released.
        CompatibilityCatalog.EXECUTOR.execute(new BackgroundTask(12, lockedState, callback));
    }

    @Override
    public final void onDetachedFromWindow() {
        // Closing and clearing the catalog makes `updateStatus` report "unknown" until the view is
        // attached again.
        if (this.catalog != null) {
            catalog.close();
        }
        this.catalog = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Posts the action to the message queue instead of running it during the size change.
        post(new ActionRunner(this, 5));
    }

    /**
     * Tears down and recreates the whole tree inside `carouselHost` for the current section and
     * mode. The order is: save selection, size the layout, then add the search row, footer, side
     * nav with the about panel or grid column, status badge, hint buttons and carousel. It ends by
     * restoring view state under the new key. Nothing happens until the view has a positive
     * content size.
     */
    public final void rebuild() {
        // Captured before the search field is detached, so focus can be given back to it at the
        // end.
        boolean keepSearchFocus = searchField.hasFocus();
        int contentWidth = getWidth() - carouselHost.getPaddingLeft() - carouselHost.getPaddingRight();
        int contentHeightValue = getHeight() - carouselHost.getPaddingTop() - carouselHost.getPaddingBottom();
        // Before the first layout the size is 0, so the call is skipped; `onSizeChanged` triggers
        // a later attempt.
        if (contentWidth <= 0 || contentHeightValue <= 0) {
            return;
        }
        // Must run before the views are removed, otherwise the scroll positions and selection of
        // the old key are lost.
        saveSelection();
        lastStateKey = null;
        // A view can have only one parent, so the shared search field is detached here before it
        // is re-added to the new search frame.
        if (searchField.getParent() instanceof ViewGroup) {
            ((ViewGroup) searchField.getParent()).removeView(searchField);
        }

        this.gridContainer = null;
        float density = getResources().getDisplayMetrics().density;
        boolean keyboardOpen = getRootWindowInsets() != null
            && getRootWindowInsets().isVisible(WindowInsets.Type.ime());
        // Fits an 832x468dp design box; for example 1040x936px at density 2 gives min(0.625, 1.0),
        // which is clamped up to 0.7.
        scale = Math.max(0.7F, Math.min(1.0F, Math.min(
            contentWidth / density / 832.0F,
            contentHeightValue / density / 468.0F)));
        // Remembers whether the carousel was open so the new carousel can be reopened.
        boolean snapCarousel = carousel != null && carousel.isMenuOpen();
        carouselHost.removeAllViews();

        LinearLayout container = SettingsTransfer.createColumn(getContext());
        container.setId(R.id.game_list_container);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(-1, -1);
        boolean tabletMode = DeviceUtils.isTabletLayout(getContext());
        // Subtracts fixed chrome of 206dp plus a scaled 6dp. For example, 1000px high at density 2
        // and scale 1 gives 1000-412-12 = 576. The floor of 1 keeps later proportional sizes
        // positive.
        contentHeight = Math.max(
            1,
            contentHeightValue - SettingsTransfer.dpToPx(getContext(), 206.0F) - scaledPx(6.0F));
        // On tablets the width is the smaller of 28% of (width - 48dp) and
        // 0.62*contentHeight/1.44. For example, width 2000px at density 2 with contentHeight 576
        // gives min(533.12, 248) = 248px. Phones use a fixed 128dp.
        int sidebarWidth = tabletMode
            ? Math.max(
                1,
                (int) Math.min(
                    (contentWidth - SettingsTransfer.dpToPx(getContext(), 48.0F)) * 0.28F,
                    (contentHeight * 0.62F) / 1.44F))
            : SettingsTransfer.dpToPx(getContext(), 128.0F);
        containerParams.leftMargin = SettingsTransfer.dpToPx(getContext(), tabletMode ? 24.0F : 80.0F);
        containerParams.rightMargin = SettingsTransfer.dpToPx(getContext(), tabletMode ? 24.0F : 18.0F);
        containerParams.topMargin = SettingsTransfer.dpToPx(getContext(), tabletMode ? 158.0F : 14.0F);
        carouselHost.addView(container, containerParams);
        // Cleared so these references never point at views from the previous build; each is
        // reassigned only if this build creates it.
        defaultFocus = null;
        titleView = null;
        statusBadge = null;
        footerView = null;

        // In pinned and recent, the search row and status badge sit inside the grid column beside
        // the side nav. In section 3 they span the whole container.
        boolean builtinSection = section == 1 || section == 2;
        ViewGroup searchRow = null;
        // The about section gets no search row, so `searchRow` stays null there.
        if (section != 0) {
            searchRow = SettingsTransfer.createRow(getContext());
            // Only section 3 shows the library title to the left of the search frame.
            if (!builtinSection) {
                TextView sidebar = makeLabel(28, getContext().getString(R.string.metro_library));
                sidebar.setSingleLine(true);
                searchRow.addView(sidebar, new LinearLayout.LayoutParams(initialValue, -2, 1.0F));
            }

            LinearLayout searchFrame = SettingsTransfer.createRow(getContext());
            searchFrame.addView(searchField, new LinearLayout.LayoutParams(
                initialValue,
                SettingsTransfer.dpToPx(getContext(), 48.0F),
                1.0F));

            Button clearButton = SettingsTransfer.createButton(getContext(), "×", false);
            clearButton.setId(R.id.clear_button);
            clearButton.setContentDescription(getContext().getString(R.string.metro_clear_search));
            clearButton.setMinWidth(initialValue);
            clearButton.setMinimumWidth(initialValue);
            clearButton.setGravity(17);
            clearButton.setPadding(initialValue, initialValue, initialValue, initialValue);
            clearButton.setOnClickListener(new ButtonClickListener2(this, 2));
            searchFrame.addView(clearButton, new LinearLayout.LayoutParams(
                SettingsTransfer.dpToPx(getContext(), 48.0F),
                SettingsTransfer.dpToPx(getContext(), 48.0F)));

            LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(initialValue, -2, 1.4F);
            frameParams.leftMargin = builtinSection ? initialValue : SettingsTransfer.dpToPx(getContext(), 12.0F);
            frameParams.rightMargin = SettingsTransfer.dpToPx(getContext(), 12.0F);
            searchRow.addView(searchFrame, frameParams);

            String viewModeLabel = getResources().getStringArray(R.array.modern_library_view_modes)[ChoiceMapper.ordinal(viewMode)];
            // Estimates the free width in dp, minus 98dp and the side nav. At 1600px, density 2
            // and a 256px sidebar, section 1 leaves 800-98-133 = 569, which is at least 560, so
            // the full label is shown.
            float sidebarAdvance = builtinSection ? scale * 5.0F + sidebarWidth / density : 0.0F;
            boolean compactSortButton = contentWidth / density - 98.0F - sidebarAdvance < 560.0F;
            Button sortButton = SettingsTransfer.createRow(getContext(),
                compactSortButton ? "" : viewModeLabel,
                "shell",
                false);
            sortButton.setId(R.id.subtitle_container);
            // The description always carries the mode name, even when the compact button shows
            // only its icon.
            sortButton.setContentDescription(getContext().getString(R.string.action_view_mode) + ": " + viewModeLabel);
            if (compactSortButton) {
                sortButton.setMinWidth(initialValue);
                sortButton.setMinimumWidth(initialValue);
                sortButton.setPadding(SettingsTransfer.dpToPx(getContext(), 12.0F), initialValue, SettingsTransfer.dpToPx(getContext(), 12.0F), initialValue);
                sortButton.setCompoundDrawablePadding(initialValue);
            }
            sortButton.setOnClickListener(new ButtonClickListener2(this, 3));
            searchRow.addView(sortButton, new LinearLayout.LayoutParams(
                compactSortButton ? SettingsTransfer.dpToPx(getContext(), 48.0F) : -2,
                -2));
            // In pinned and recent the row is added later into the grid column instead.
            if (!builtinSection) {
                container.addView(searchRow, SettingsTransfer.createLayoutParams(getContext(), -2, 10));
            }
        }

        if (extraInfo != null) {
            footerView = makeMenuItem(subtitlePrefix + "  ·  " + getContext().getString(android.R.string.cancel), extraInfo);
            container.addView(footerView, new LinearLayout.LayoutParams(-1, SettingsTransfer.dpToPx(getContext(), 48.0F)));
        }

        LinearLayout libraryContent = SettingsTransfer.createRow(getContext());
        libraryContent.setGravity(48);
        // Zero height with weight 1 lets the content take whatever vertical space the search row,
        // footer and button row leave.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, 0, 1.0F);
        contentParams.bottomMargin = scaledPx(6.0F);
        container.addView(libraryContent, contentParams);

        ViewGroup activityGridColumn;
        // The all-games section has no side nav; the grid fills the full width, and
        // `activityGridColumn` stays null.
        if (section == 3) {
            activityGridColumn = null;
            gridContainer = new FrameLayout(getContext());
            libraryContent.addView(gridContainer, new LinearLayout.LayoutParams(-1, -1));
            refreshGrid();
        } else {
            ProportionalLinearLayout sideNav = new ProportionalLinearLayout(this, getContext(), tabletMode);
            sideNav.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams sideNavParams = new LinearLayout.LayoutParams(sidebarWidth, -1);
            sideNavParams.rightMargin = tabletMode
                ? Math.max(1, Math.round(contentHeight * 0.014F))
                : scaledPx(5.0F);
            libraryContent.addView(sideNav, sideNavParams);

            // The last-played card is built only when there is a last game, and it becomes
            // `defaultFocus` ahead of the nav buttons.
            if (lastPlayed != null) {
                TextView lastPlayedHeader = makeLabel(13, getContext().getString(R.string.open_file));
                lastPlayedHeader.setMaxLines(2);
                if (tabletMode) {
                    lastPlayedHeader.setTextSize(0, Math.max(1.0F, contentHeight * 0.024F));
                }

                GameEntry lastGame = lastPlayed;
                ProfileSlotView lastPlayedButton = new ProfileSlotView(this);
                lastPlayedButton.bind(lastGame);
                lastPlayedButton.setTag(R.id.toolbar_container, "last-played");
                lastPlayedButton.setOnClickListener(new ClickDispatcher(8, this, lastGame));
                lastPlayedButton.setOnLongClickListener(new LongClickListener(this, lastGame, 0));
                SettingsTransfer.setRowBackground(lastPlayedButton, -14396878);
                lastPlayedButton.setFocusable(true);
                lastPlayedButton.setOnFocusChangeListener(new FocusHandler(1, this, lastGame));
                defaultFocus = lastPlayedButton;

                lastPlayedHeader.setPadding(
                    SettingsTransfer.dpToPx(getContext(), 6.0F),
                    SettingsTransfer.dpToPx(getContext(), 4.0F),
                    SettingsTransfer.dpToPx(getContext(), 6.0F),
                    SettingsTransfer.dpToPx(getContext(), 4.0F));
                lastPlayedHeader.setBackgroundColor(-653123303);
                // The header overlay is kept out of accessibility because the card's own
                // description already includes the same text.
                lastPlayedHeader.setImportantForAccessibility(2);
                lastPlayedButton.addView(lastPlayedHeader, new FrameLayout.LayoutParams(-2, -2, 83));
                lastPlayedButton.setContentDescription(getContext().getString(R.string.open_file)
                    + ": " + getContext().getString(R.string.about_selected, lastPlayed.name));

                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, -2);
                buttonParams.bottomMargin = scaledPx(5.0F);
                sideNav.addView(lastPlayedButton, buttonParams);
            }

            // The pinned label shows at most 8, matching the eight-item cap `refreshGrid` applies
            // to pinned and recent.
            int[] navSections = {1, 2, 3};
            String[] navLabels = {
                getContext().getString(R.string.controller_section_pinned, Math.min(8, pins.size())),
                getContext().getString(R.string.metro_recent),
                getContext().getString(R.string.metro_all_games)
            };
            for (int i = 0; i < 3; ++i) {
                final int targetSection = navSections[i];
                TextView navButton = makeMenuItem(navLabels[i], new DispatchRunnable2(targetSection, 3, this));
                navButton.setTextSize(15.0F);
                navButton.setPadding(
                    SettingsTransfer.dpToPx(getContext(), 12.0F),
                    SettingsTransfer.dpToPx(getContext(), 8.0F),
                    SettingsTransfer.dpToPx(getContext(), 12.0F),
                    SettingsTransfer.dpToPx(getContext(), 8.0F));
                LinearLayout.LayoutParams navParams = new LinearLayout.LayoutParams(-1, -2);
                navParams.bottomMargin = i == 2 ? 0 : SettingsTransfer.dpToPx(getContext(), 8.0F);
                // Marks the button of the current section as activated.
                navButton.setActivated(section == targetSection);
                SettingsTransfer.setIcon(navButton, i == 0 ? "pin" : (i == 1 ? "clock" : "folder"));
                sideNav.addView(navButton, navParams);
                // Without a last-played card, the first nav button (pinned) becomes the default
                // focus.
                if (defaultFocus == null) {
                    defaultFocus = navButton;
                }
            }

            // The about panel replaces the grid; on tablets its text sizes and margins are
            // fractions of `contentHeight` instead of fixed scaled values.
            if (section == 0) {
                FrameLayout aboutPanel = new FrameLayout(getContext());
                libraryContent.addView(aboutPanel, new LinearLayout.LayoutParams(initialValue, -1, 1.0F));
                Context context = getContext();
                LinearLayout aboutColumn = SettingsTransfer.createColumn(context);
                aboutColumn.setBackground(SettingsTransfer.createBackground(context, -16777216));
                ScrollView aboutScroll = new ScrollView(context);
                aboutScroll.setFillViewport(true);
                LinearLayout aboutContent = SettingsTransfer.createColumn(context);
                aboutContent.setGravity(17);
                aboutContent.setPadding(scaledPx(32.0F), scaledPx(12.0F), scaledPx(32.0F), scaledPx(12.0F));
                TextView heading = makeLabel(30, context.getString(R.string.metro_about_heading));
                boolean tabletText = DeviceUtils.isTabletLayout(context);
                if (tabletText) {
                    heading.setTextSize(0, contentHeight * 0.05F);
                }
                heading.setTextColor(-15696880);
                heading.setGravity(17);
                aboutContent.addView(heading, SettingsTransfer.createLayoutParams(context, -2, 12));
                TextView tagline = SettingsTransfer.createLabel(context, context.getString(R.string.metro_about_tagline), 14, -4669252, false);
                tagline.setGravity(17);
                if (tabletText) {
                    tagline.setTextSize(0, contentHeight * 0.027F);
                }
                aboutContent.addView(tagline, SettingsTransfer.createLayoutParams(context, -2, 8));
                String[] credits = {
                    context.getString(R.string.metro_credits_testers),
                    "TesterAlpha · TesterBeta (aka Pixelmoth) · TesterGamma · TesterDelta · TesterEpsilon · TesterZeta · TesterEta · TesterTheta",
                    context.getString(R.string.metro_credits_contributors),
                    context.getString(R.string.metro_credits_artwork) + ": ArtistOne\n"
                        + context.getString(R.string.metro_credits_supporters) + ": "
                        + "#1 SupporterOne\n#2 ArtistOne\n#3 TesterEpsilon\n#4 TesterAlpha\n#5 SupporterTwo"
                            .replace("\n", " · "),
                    context.getString(R.string.thanks_heading),
                    context.getString(R.string.thanks_body) + "\n" + context.getString(R.string.metro_credits_community)
                };
                // Even entries are headings, odd entries their bodies.
                for (int i = 0; i < 6; ++i) {
                    boolean isHeading = i % 2 == 0;
                    TextView credit = SettingsTransfer.createLabel(context, credits[i], isHeading ? 16 : 14,
                        isHeading ? -854541 : -4669252, false);
                    credit.setGravity(17);
                    if (tabletText) {
                        credit.setTextSize(0, contentHeight * (isHeading ? 0.032F : 0.025F));
                    }
                    LinearLayout.LayoutParams creditParams = new LinearLayout.LayoutParams(-1, -2);
                    creditParams.topMargin = tabletText
                        ? Math.round(contentHeight * (isHeading ? 0.035F : 0.009F))
                        : scaledPx(isHeading ? 16.0F : 6.0F);
                    // Only the last entry gets a bottom margin, which separates the credits from
                    // the about button.
                    creditParams.bottomMargin = i == 5
                        ? (tabletText ? Math.round(contentHeight * 0.03F) : scaledPx(16.0F))
                        : 0;
                    aboutContent.addView(credit, creditParams);
                }
                Button aboutButton = SettingsTransfer.createRow(context, context.getString(R.string.metro_show_about), "info", false);
                aboutButton.setOnClickListener(new ButtonClickListener2(this, 0));
                aboutContent.addView(aboutButton, new LinearLayout.LayoutParams(-2, -2));
                if (tabletText) {
                    aboutButton.setTextSize(0, contentHeight * 0.027F);
                    aboutButton.setPadding(Math.round(contentHeight * 0.03F), Math.round(contentHeight * 0.012F),
                        Math.round(contentHeight * 0.03F), Math.round(contentHeight * 0.012F));
                }
                aboutScroll.addView(aboutContent);
                aboutColumn.addView(aboutScroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                // Three format arguments: the fixed build string, the numeric build, and the
                // second element of the `GameSettings.buildNative()` array.
                Object[] versionArgs = new Object[3];
                versionArgs[0] = "0.6.6+1c45825e5.11658";
                String[] nativeBuild = GameSettings.buildNative();
                versionArgs[1] = 11658;
                versionArgs[2] = nativeBuild[1];
                TextView versionView = SettingsTransfer.createLabel(context,
                    context.getString(R.string.metro_version_format, versionArgs), 12, -4669252, false);
                versionView.setGravity(85);
                versionView.setPadding(scaledPx(16.0F), scaledPx(8.0F), scaledPx(16.0F), scaledPx(10.0F));
                if (tabletText) {
                    versionView.setTextSize(0, contentHeight * 0.022F);
                }
                aboutColumn.addView(versionView, new LinearLayout.LayoutParams(-1, -2));
                aboutPanel.addView(aboutColumn, new FrameLayout.LayoutParams(-1, -1));
                // The about section builds no grid column, so `gridContainer` stays null and
                // `refreshGrid` is skipped.
                activityGridColumn = null;
            } else {
                // Only pinned and recent reach here; this column holds the search row, then the
                // grid, then the status badge.
                activityGridColumn = SettingsTransfer.createColumn(getContext());
                libraryContent.addView(activityGridColumn, new LinearLayout.LayoutParams(initialValue, -1, 1.0F));
                // `searchRow` is non-null here because this branch runs only when section is not
                // 0.
                activityGridColumn.addView(searchRow, SettingsTransfer.createLayoutParams(getContext(), -2, 10));
                gridContainer = new FrameLayout(getContext());
                activityGridColumn.addView(gridContainer, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                refreshGrid();
            }
        }

        // The status badge is hidden while the on-screen keyboard is visible.
        if (section != 0) {
            statusBadge = new SettingsRow(getContext());
            titleView = statusBadge.titleView;
            titleView.setText(selectedGame == null ? "" : selectedGame.name);
            statusBadge.setPadding(scaledPx(14.0F), initialValue, scaledPx(14.0F), initialValue);
            if (keyboardOpen) {
                statusBadge.setVisibility(GONE);
            }

            // `builtinSection` means the grid column was built, so the badge target is never null
            // here.
            ViewGroup badgeTarget = builtinSection ? activityGridColumn : container;
            badgeTarget.addView(statusBadge, new LinearLayout.LayoutParams(-1, SettingsTransfer.dpToPx(getContext(), 48.0F)));
            // Runs now because the `refreshGrid` call above ran before the badge existed and so
            // could not fill it in.
            updateStatus();
        }

        LinearLayout buttonRow = SettingsTransfer.createRow(getContext());
        // `isInNavRow` recognises this id, so focus on a hint button is ignored when choosing the
        // view to activate.
        buttonRow.setId(R.id.badge_container);
        HorizontalScrollView buttonScroll = new HorizontalScrollView(getContext());
        buttonScroll.setHorizontalScrollBarEnabled(false);
        buttonScroll.addView(buttonRow);
        container.addView(buttonScroll, new LinearLayout.LayoutParams(-1, SettingsTransfer.dpToPx(getContext(), 48.0F)));
        buttonA = addButton(buttonRow, "A", R.string.settings_apply,
            new ActionRunner(this, 6));
        // The B hint reads "close" on the about panel and "back" elsewhere, matching what `onBack`
        // does in each case.
        addButton(buttonRow, "B", section == 0 ? R.string.dialog_close : R.string.touch_back,
            new ActionRunner(this, 7));
        buttonX = addButton(buttonRow, "X", R.string.metro_view_mode, new ActionRunner(this, 0));
        buttonX.setId(R.id.switchWidget);
        buttonY = addButton(buttonRow, "Y", R.string.metro_pin, new ActionRunner(this, 1));

        // The three arrays are parallel by index. "library" gets its own action; every other mode
        // gets a DeferredAction carrying its name.
        String[] carouselModes = {"library", "content", "compatibility", "netplay", "settings", "touch", "profiles", "about"};
        int[] carouselLabels = {
            R.string.metro_library, R.string.content_games, R.string.section_compatibility,
            R.string.netplay_title, R.string.metro_settings, R.string.section_touch,
            R.string.metro_profiles, R.string.about_title
        };
        String[] carouselTexts = new String[8];
        Runnable[] carouselRunnables = new Runnable[8];
        for (int i = 0; i < 8; ++i) {
            String carouselMode = carouselModes[i];
            carouselTexts[i] = getContext().getString(carouselLabels[i]);
            if (carouselMode.equals("compatibility")) {
                carouselTexts[i] = DialogUtils.decorateLabel(getContext(), carouselTexts[i]);
            }
            carouselRunnables[i] = carouselMode.equals("library")
                ? new ActionRunner(this, 2)
                : new DeferredAction(4, this, carouselMode);
        }
        // Added after the container, so the carousel is drawn on top of it inside `carouselHost`.
        carousel = new HintState(getContext(), carouselModes, carouselTexts, carouselRunnables,
            new ActionRunner(this, 3));
        carousel.setId(R.id.settings_list_container);
        carouselHost.addView(carousel, new FrameLayout.LayoutParams(-1, -1));
        if (snapCarousel) {
            carousel.openMenu();
        }
        if (keepSearchFocus && section != 0) {
            searchField.requestFocus();
        }
        // Stores the new key before restoring, so the next `saveSelection` writes under it. The
        // restore also covers the carousel, which did not yet exist when `refreshGrid` restored.
        lastStateKey = stateKey();
        pageState.restoreState(carouselHost, lastStateKey);
    }

    /**
     * Builds one focusable hint button made of an icon and a label. Any key other than A, B or X
     * gets the pin icon.
     */
    public final LinearLayout addButton(LinearLayout row, String buttonKey, int labelRes, Runnable action) {
        LinearLayout button = SettingsTransfer.createRow(getContext());
        button.setPadding(scaledPx(6.0F), initialValue, scaledPx(6.0F), initialValue);
        button.setOnClickListener(new RunnableClickListener(2, action));
        SettingsTransfer.setRowBackground(button, initialValue);
        button.setFocusable(true);

        ImageView icon = new ImageView(getContext());
        int iconId;
        if (buttonKey.equals("A")) {
            iconId = R.drawable.ic_metro_select;
        } else if (buttonKey.equals("B")) {
            iconId = R.drawable.ic_metro_back;
        } else if (buttonKey.equals("X")) {
            iconId = R.drawable.ic_metro_view;
        } else {
            iconId = R.drawable.ic_metro_pin;
        }
        icon.setImageResource(iconId);
        button.addView(icon, new LinearLayout.LayoutParams(scaledPx(24.0F), scaledPx(24.0F)));

        TextView label = makeLabel(15, getContext().getString(labelRes));
        label.setSingleLine();
        label.setPadding(scaledPx(7.0F), initialValue, initialValue, initialValue);
        button.addView(label, new LinearLayout.LayoutParams(-2, -2));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
        params.rightMargin = scaledPx(14.0F);
        row.addView(button, params);
        return button;
    }

    /**
     * Every key press first wakes the carousel host, and the carousel gets the first chance at the
     * event. L1/R1, A, X, Y, B and Start are consumed on both down and up but only act on up, so
     * neither half reaches the default handling.
     */
    public final boolean handleKey(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Callback wake = new Callback(9);
            SettingsTransfer.walkViews(carouselHost, "", wake);
        }

        if (carousel != null && carousel.handleKeyEvent(event)) {
            return true;
        }

        int keyCode = event.getKeyCode();
        if (section != 0 && (keyCode == KeyEvent.KEYCODE_BUTTON_L1 || keyCode == KeyEvent.KEYCODE_BUTTON_R1)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int[] modes = ChoiceMapper.values(4);
                // With 4 modes, R1 adds 1 and L1 adds 3, which steps back one. For example,
                // ordinal 3 with R1 gives 4 % 4 = 0, and ordinal 0 with L1 gives 3.
                viewMode = modes[(ChoiceMapper.ordinal(viewMode)
                    + (keyCode == KeyEvent.KEYCODE_BUTTON_L1 ? 3 : 1)) % 4];
                viewPrefs.edit().putString("view_mode", StringUtils.formatViewMode(viewMode)).apply();
                rebuild();
                // The list, cover flow and grid all use this id, so focus returns to whichever one
                // the new mode built.
                View list = findViewById(R.id.layout_toggle_button);
                if (list != null) {
                    list.requestFocus();
                }
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BUTTON_A) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                activateFocused();
            }
            return true;
        }
        // X and Y go to the settings manager, Start opens the carousel, and B goes through
        // `onBack`.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_X
            || keyCode == KeyEvent.KEYCODE_BUTTON_Y
            || keyCode == KeyEvent.KEYCODE_BUTTON_B
            || keyCode == KeyEvent.KEYCODE_BUTTON_START) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                RecommendedSettingsManager manager = settingsManager;
                if (keyCode == KeyEvent.KEYCODE_BUTTON_X) {
                    manager.onXButton();
                } else if (keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
                    manager.onYButton();
                } else if (keyCode == KeyEvent.KEYCODE_BUTTON_START) {
                    carousel.openMenu();
                } else {
                    onBack();
                }
            }
            return true;
        }

        // Unhandled keys reach the default dispatch, which keeps D-pad focus movement working.
        return false;
    }

    /**
     * Closes the carousel if it is open. Otherwise the about section opens the carousel, and any
     * other section returns to the about section.
     */
    public final void onBack() {
        if (carousel != null && carousel.isMenuOpen()) {
            carousel.closeMenu();
        } else if (section == 0) {
            if (carousel != null) {
                carousel.openMenu();
            }
        } else {
            setSection(0);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Ordinary dispatch happens only when `handleKey` did not consume the event.
        return handleKey(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch-down wakes the carousel host the same way a key press does.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Callback wake = new Callback(9);
            SettingsTransfer.walkViews(carouselHost, "", wake);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * A disabled view does nothing, and a text field gets focus and the keyboard. A view whose
     * click ran a listener stops there. Adapter views and the no-view case fall through: outside
     * the about section the selected game is launched, otherwise the default focus is clicked.
     */
    public final void activateFocused() {
        View focused = findActiveView();
        if (focused != null) {
            if (!focused.isEnabled()) {
                return;
            }
            if (focused instanceof EditText) {
                focused.requestFocus();
                SettingsTransfer.showKeyboard((EditText) focused);
                return;
            }
            if (focused.performClick()) {
                return;
            }
            // A non-adapter view without a click listener ends the action here; adapter views fall
            // through to launch the selected game.
            if (!(focused instanceof AdapterView)) {
                return;
            }
        }
        if (section != 0 && selectedGame != null) {
            settingsManager.launchGame(selectedGame);
        } else if (defaultFocus != null) {
            defaultFocus.performClick();
        }
    }

    /**
     * Returns `preferredFocus` if it is shown and attached. Otherwise it returns the real focus
     * unless that sits in the hint button row or the carousel, and otherwise null.
     */
    public final View findActiveView() {
        if (preferredFocus != null && preferredFocus.isShown() && preferredFocus.isAttachedToWindow()) {
            return preferredFocus;
        }
        View focused = findFocus();
        if (focused != null && !isInNavRow(focused) && (carousel == null || !containsView(carousel, focused))) {
            return focused;
        }
        if (preferredFocus != null && preferredFocus.isShown() && preferredFocus.isAttachedToWindow()) {
            return preferredFocus;
        }
        return null;
    }

    /**
     * Walks up the parent chain looking for the hint button row's id; the walk stops at the first
     * parent that is not a View.
     */
    public static boolean isInNavRow(View target) {
        while (target != null) {
            if (target.getId() == R.id.badge_container) {
                return true;
            }
            View parent = target.getParent() instanceof View ? (View) target.getParent() : null;
            target = parent;
        }
        return false;
    }

    /**
     * Inclusive check: returns true when `child` is `target` itself or any descendant of it.
     */
    public static boolean containsView(View target, View child) {
        while (child != null) {
            if (child == target) {
                return true;
            }
            View parent = child.getParent() instanceof View ? (View) child.getParent() : null;
            child = parent;
        }
        return false;
    }

    /**
     * Saves under the old key, then nulls `lastStateKey` so the `saveSelection` inside `rebuild`
     * does not save again. Clearing `selectedGame` lets `refreshGrid` pick the selection stored
     * for the new section.
     */
    public final void setSection(int targetSection) {
        saveSelection();
        lastStateKey = null;
        section = targetSection;
        metroPrefs.edit().putInt("metro_section", targetSection).apply();
        selectedGame = null;
        rebuild();
    }

    /** The cover flow has been laid out: it becomes the focus target and takes focus. */
    public final void showCarousel(CarouselRecyclerView coverFlow) {
        if (coverFlow.isAttachedToWindow() && coverFlow.isShown()) {
            preferredFocus = coverFlow;
            coverFlow.requestFocus();
        }
    }

    /**
     * `game` must be non-null while a title view exists, since its title is read directly.
     */
    public final void select(GameEntry game) {
        selectedGame = game;
        if (titleView != null) {
            titleView.setText(game.name);
        }
        updateStatus();
    }

    /**
     * Every child must be a ProfileSlotView. The selected card is shown at full size and opacity;
     * the others shrink to 78% and fade to 58%.
     */
    public final void updateItemStates(g1.b0_2 list) {
        for (int i = 0; i < list.getChildCount(); ++i) {
            ProfileSlotView card = (ProfileSlotView) list.getChildAt(i);
            boolean selected = selectedGame == card.slot;
            card.setSelected(selected);
            card.setScaleX(selected ? 1.0F : 0.78F);
            card.setScaleY(selected ? 1.0F : 0.78F);
            card.setAlpha(selected ? 1.0F : 0.58F);
        }
    }

    /**
     * Text is limited to two lines and ellipsized at the end.
     */
    public final TextView makeLabel(int textSize, String text) {
        TextView label = SettingsTransfer.createLabel(getContext(), text, textSize, -854541, false);
        label.setTextSize(textSize);
        label.setMaxLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        return label;
    }

    /**
     * The minimum height of 48dp is kept for touch; clicks run `action` through a
     * RunnableClickListener.
     */
    public final TextView makeMenuItem(String content, Runnable action) {
        TextView item = makeLabel(17, content);
        item.setGravity(16);
        item.setPadding(
            SettingsTransfer.dpToPx(getContext(), 18.0F),
            SettingsTransfer.dpToPx(getContext(), 8.0F),
            SettingsTransfer.dpToPx(getContext(), 18.0F),
            SettingsTransfer.dpToPx(getContext(), 8.0F));
        item.setMinHeight(SettingsTransfer.dpToPx(getContext(), 48.0F));
        item.setOnClickListener(new RunnableClickListener(1, action));
        SettingsTransfer.setRowBackground(item, -14396878);
        item.setFocusable(true);
        return item;
    }

    /** A tapped tile: selects its game and launches it. */
    public final void loadSlot(GameEntry game) {
        select(game);
        settingsManager.launchGame(game);
    }

    /** The tile's context menu: its pin item pins or unpins the game; shown when show is set. */
    public final Menu pinnedProfileContextMenu(GameEntry game, boolean show) {
        PopupMenu popup = new PopupMenu(getContext(), this);
        popup.getMenu().add(0, R.id.profile_pin_context_pin, 0,
            pins.contains(game.displayId()) ? R.string.metro_unpin : R.string.metro_pin_to_start);
        popup.setOnMenuItemClickListener(item -> {
            new DialogClickListener4(19, this, game).onClick(null, 0);
            return true;
        });
        if (show) {
            popup.show();
        }
        return popup.getMenu();
    }

    /**
     * The first item reads unpin or pin depending on whether the game's key is in `pins` right
     * now.
     */
    public final void showGameMenu(GameEntry game) {
        new DialogBuilder(getContext())
            .setTitle(game.name)
            .setItems(new String[]{
                getContext().getString(pins.contains(game.displayId()) ? R.string.metro_unpin : R.string.metro_pin_to_start),
                getContext().getString(R.string.game_settings)
            }, new DialogClickListener4(19, this, game))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    /**
     * Different search strings give different keys; for example an empty search in section 3 ends
     * with a trailing colon, while "halo" ends with ":halo". Each combination therefore keeps its
     * own scroll state and selection.
     */
    public final String stateKey() {
        return section + ":" + StringUtils.formatViewMode(viewMode) + ":" + searchText();
    }

    public final String searchText() {
        return searchField.getText().toString();
    }

    /**
     * Does nothing before the first build. A null selection leaves any previously stored key
     * untouched.
     */
    public final void saveSelection() {
        if (lastStateKey != null) {
            pageState.saveState(carouselHost, lastStateKey);
            if (selectedGame != null) {
                selections.putString(lastStateKey, selectedGame.displayId());
            }
        }
    }

    /**
     * Pipeline: filter the games by section, drop duplicate keys, sort, cap pinned and recent at
     * eight, apply the search, pick the selection, build the view for the mode, then refresh the
     * title and status and restore view state. Returns early while there is no grid container.
     */
    public final void refreshGrid() {
        if (this.gridContainer == null) {
            return;
        }
        saveSelection();
        this.gridContainer.removeAllViews();
        ViewGroup host = this.gridContainer;
        List allGames = this.games;
        HashSet pinned = pins;
        Map counts = this.playCounts;
        int currentSection = this.section;
        int mode = viewMode;
        LinkedHashMap unique = new LinkedHashMap<>();
        for (GameEntry game : (List<GameEntry>) allGames) {
            String key = game.displayId();
            // Pinned shows only pins, recent only games that were played.
            if (currentSection == 1 ? !pinned.contains(key)
                    : currentSection == 2 && ((Long) counts.getOrDefault(key, Long.valueOf(0L))).longValue() <= 0L) {
                continue;
            }
            // LinkedHashMap keeps the order of `games`, and putIfAbsent keeps the first game for a
            // duplicate key.
            unique.putIfAbsent(key, game);
        }
        Collection values = unique.values();
        ArrayList list = new ArrayList<>(values);
        if (currentSection == 2) {
            // Recent games are sorted by play count, highest first, and ties fall to the two
            // FieldExtractor keys.
            list.sort(Comparator.comparingLong(new PlayCountLookup(counts, 2)).reversed()
                    .thenComparing(new ValueExtractor(25)).thenComparing(new ValueExtractor(26)));
        } else if (currentSection == 3 && mode == 3) {
            list.sort(Comparator.comparing(new ValueExtractor(27)).thenComparing(new ValueExtractor(28))
                    .thenComparing(new ValueExtractor(29)));
        }
        int columns = 8;
        int letterIndex = 0;
        if (currentSection == 1 || currentSection == 2) {
            // The cap is applied before the search, so in pinned or recent a match outside the top
            // eight never appears.
            List limited = list.subList(0, Math.min(8, list.size()));
            list = new ArrayList<>(limited);
        }
        // Decomposes to NFKD, strips combining marks and lowercases in the root locale on both
        // sides. "Pokémon" therefore becomes "pokemon" and matches the query "poke".
        String normalized = Normalizer.normalize(searchText().trim(), Normalizer.Form.NFKD);
        String fallbackTitle = "";
        String query = normalized.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
        if (!query.isEmpty()) {
            ArrayList matches = new ArrayList<>();
            for (GameEntry game : (ArrayList<GameEntry>) list) {
                if (Normalizer.normalize(game.name, Normalizer.Form.NFKD).replaceAll("\\p{M}", "")
                        .toLowerCase(Locale.ROOT).contains(query)) {
                    matches.add(game);
                }
            }
            list = matches;
        }
        String savedKey = selections.getString(stateKey());
        // The selection is re-picked when the key changed or the current game is no longer listed.
        // It becomes the first game KeyMatcher accepts for the saved key, else the first game,
        // else null.
        if (!stateKey().equals(lastStateKey) || !list.contains(this.selectedGame)) {
            this.selectedGame = (GameEntry) list.stream().filter(new TextMatchPredicate(savedKey, 7)).findFirst()
                    .orElse(list.isEmpty() ? null : (GameEntry) list.get(0));
        }
        View view;
        // An empty result shows a centred "no games" label instead of a list.
        if (list.isEmpty()) {
            TextView emptyView = makeLabel(24, getContext().getString(R.string.no_games_found));
            view = emptyView;
            emptyView.setGravity(17);
            view.setBackgroundColor(-267247335);
        } else {
            if (mode == 3) {
                LinearLayout layout = SettingsTransfer.createRow(getContext());
                Context context = getContext();
                ListView listView = new ListView(context);
                listView.setId(R.id.layout_toggle_button);
                SettingsTransfer.configureList(listView);
                listView.setDivider(new ColorDrawable(0));
                listView.setDividerHeight(SettingsTransfer.dpToPx(getContext(), 8.0F));
                listView.setAdapter(new GameListAdapter(this, list, 0));
                listView.setOnItemClickListener(new ListItemClickListener2(this, list, 1));
                SettingsTransfer.setItemKeys(listView, (List) list.stream().map(new TextMapper(0)).collect(Collectors.toList()));
                listView.setOnItemLongClickListener(new ItemLongClickHandler(this, list, 1));
                listView.setOnItemSelectedListener(new ItemSelectionListener(this, listView, list, 1));
                // The list is non-empty here, so `selectedGame` is set and is one of its entries.
                listView.setSelection(list.indexOf(this.selectedGame));
                layout.addView(listView, new LinearLayout.LayoutParams(0, -1, 1.0F));
                if (this.section == 3) {
                    // Letter column that jumps to the first game of each letter.
                    ScrollView letterScroll = new ScrollView(getContext());
                    ViewGroup letters = SettingsTransfer.createColumn(getContext());
                    LinkedHashMap firstIndexes = new LinkedHashMap<>();
                    // Records the first index of each leading letter in list order; titles Alpha,
                    // Apex, Bravo give A→0 and B→2.
                    for (; letterIndex < list.size(); letterIndex++) {
                        firstIndexes.putIfAbsent(ArchiveUtils.indexLetter(((GameEntry) list.get(letterIndex)).name), letterIndex);
                    }
                    Iterator iterator = firstIndexes.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Object[] descriptionArgs = new Object[1];
                        Map.Entry entry = (Map.Entry) iterator.next();
                        TextView letterView = makeLabel(15, (String) entry.getKey());
                        letterView.setGravity(17);
                        descriptionArgs[0] = entry.getKey();
                        letterView.setContentDescription(getContext().getString(R.string.metro_jump_to_letter, descriptionArgs));
                        SettingsTransfer.setRowBackground(letterView, -14396878);
                        letterView.setFocusable(true);
                        letterView.setOnClickListener(new MultiClickListener(this, listView, entry, list, 5));
                        letters.addView(letterView, new LinearLayout.LayoutParams(-1, SettingsTransfer.dpToPx(getContext(), 48.0F)));
                    }
                    letterScroll.addView(letters);
                    LinearLayout.LayoutParams letterParams = new LinearLayout.LayoutParams(SettingsTransfer.dpToPx(getContext(), 48.0F), -1);
                    letterParams.leftMargin = SettingsTransfer.dpToPx(getContext(), 8.0F);
                    layout.addView(letterScroll, letterParams);
                }
                view = layout;
            } else if (mode == 4) {
                LinearLayoutManager manager = new LinearLayoutManager(getContext());
                g1.y_2 snapHelper = new g1.y_2();
                // The one-element array is shared by the list and its adapter, so both read the
                // same item size.
                int[] itemSize = {SettingsTransfer.dpToPx(getContext(), 176.0F)};
                CarouselRecyclerView coverFlow = new CarouselRecyclerView(this, getContext(), itemSize, manager, list);
                view = coverFlow;
                view.setId(R.id.layout_toggle_button);
                view.setTag(R.id.accessibility_label_tag, Integer.valueOf(R.string.cover_flow_description));
                coverFlow.setLayoutManager(manager);
                coverFlow.setClipToPadding(false);
                view.setFocusable(true);
                coverFlow.setDescendantFocusability(393216);
                coverFlow.setItemAnimator(null);
                view.setOnClickListener(new ButtonClickListener2(this, 1));
                coverFlow.setAdapter(new PendingBundle(this, itemSize, list, coverFlow));
                // Attach the snap helper to the cover flow.
                g1.b0_2 attached = snapHelper.a;
                // Re-attaching is skipped when the helper already belongs to this view. Otherwise
                // the helper drops its listeners from the previous list, then registers its scroll
                // and fling listeners on the cover flow and creates a decelerating Scroller.
                if (attached != view) {
                    g1.e0_2 scrollListener = snapHelper.c;
                    if (attached != null) {
                        ArrayList listeners = attached.j0;
                        if (listeners != null) {
                            listeners.remove(scrollListener);
                        }
                        snapHelper.a.setOnFlingListener(null);
                    }
                    snapHelper.a = coverFlow;
                    if (coverFlow.getOnFlingListener() != null) {
                        // Throws when the cover flow already has a fling listener, since only one
                        // can be set.
                        throw new IllegalStateException("An instance of OnFlingListener already set.");
                    }
                    snapHelper.a.h(scrollListener);
                    snapHelper.a.setOnFlingListener(snapHelper);
                    Context listContext = snapHelper.a.getContext();
                    DecelerateInterpolator interpolator = new DecelerateInterpolator();
                    snapHelper.b = new Scroller(listContext, interpolator);
                    snapHelper.g();
                }
                coverFlow.h(new RecyclerSelectionListener(this, snapHelper, manager, list));
                view.setOnKeyListener(new GameListKeyListener(this, coverFlow, list, 0));
                // Posted so the runnable runs after the new view has been added and laid out.
                view.post(new DeferredAction(5, this, view));
            } else {
                // Section 3 uses 8 columns in mode 2 and 6 otherwise; pinned and recent always use
                // 4. Column width is 96dp in mode 2 and 128dp otherwise.
                if (this.section == 3) {
                    if (mode != 2) {
                        columns = 6;
                    }
                } else {
                    columns = 4;
                }
                int columnWidthDp;
                if (mode == 2) {
                    columnWidthDp = 96;
                } else {
                    columnWidthDp = 128;
                }
                Context context = getContext();
                AdaptiveGridView grid = new AdaptiveGridView(this, context, columns, columnWidthDp);
                grid.setNumColumns(columns);
                grid.setId(R.id.layout_toggle_button);
                grid.setColumnWidth(SettingsTransfer.dpToPx(getContext(), columnWidthDp));
                grid.setStretchMode(3);
                grid.setHorizontalSpacing(SettingsTransfer.dpToPx(getContext(), 12.0F));
                grid.setVerticalSpacing(SettingsTransfer.dpToPx(getContext(), 12.0F));
                grid.setPadding(scaledPx(3.0F), scaledPx(3.0F), scaledPx(3.0F), scaledPx(3.0F));
                grid.setClipToPadding(false);
                grid.setAdapter(new GameListAdapter(this, list, 1));
                SettingsTransfer.setItemKeys(grid, (List) list.stream().map(new TextMapper(0)).collect(Collectors.toList()));
                grid.setOnKeyListener(new GameListKeyListener(this, grid, list, 1));
                grid.setOnItemClickListener(new ListItemClickListener2(this, list, 0));
                grid.setOnItemLongClickListener(new ItemLongClickHandler(this, list, 0));
                grid.setOnItemSelectedListener(new ItemSelectionListener(this, grid, list, 0));
                // The list is non-empty here, so there is always a first game to fall back to.
                if (this.selectedGame == null) {
                    this.selectedGame = (GameEntry) list.get(0);
                }
                int selectedIndex = list.indexOf(this.selectedGame);
                // Selection is applied only when the game is present; indexOf returns -1 for a
                // missing game.
                if (selectedIndex >= 0) {
                    grid.setSelection(selectedIndex);
                }
                view = grid;
            }
        }
        // After adding the view, updates the title, badge and state key, then restores scroll
        // state for that key.
        host.addView(view, new FrameLayout.LayoutParams(-1, -1));
        TextView title = this.titleView;
        if (title != null) {
            GameEntry game = this.selectedGame;
            title.setText(game != null ? game.name : fallbackTitle);
        }
        updateStatus();
        lastStateKey = stateKey();
        pageState.restoreState(carouselHost, lastStateKey);
    }

    /**
     * Takes the selected game's per-status report counts from the catalog snapshot and turns them
     * into a status key. It then looks up a label and a colour and writes them to the badge.
     * Without a badge nothing happens; without a game, catalog or counts the status stays
     * "unknown".
     */
    public final void updateStatus() {
        SettingsRow badge = statusBadge;
        if (badge == null) {
            return;
        }
        GameEntry game = this.selectedGame;
        String status = "unknown";
        if (game != null) {
            CompatibilityCatalog currentCatalog = catalog;
            if (currentCatalog != null) {
                g1.b_2 snapshot = currentCatalog.shared.state;
                long[] votes = (long[]) ((Map) snapshot.c).get(Integer.valueOf(game.titleId));
                if (votes != null) {
                    // The status with the most reports wins; a tie at the top counts as mixed.
                    int topIndex = -1;
                    boolean tied = false;
                    long topCount = 0L;
                    for (int i = 0; i < votes.length; i++) {
                        long count = votes[i];
                        // A strictly higher count resets the tie. Counts {3,5,5} give mixed;
                        // {5,5,7} ends on index 2 without a tie; all zeros leave "unknown".
                        if (count > topCount) {
                            tied = false;
                            topIndex = i;
                            topCount = count;
                        } else if (topCount > 0L && count == topCount) {
                            tied = true;
                        }
                    }
                    if (topCount != 0L) {
                        if (tied) {
                            status = "mixed";
                        } else {
                            // `compatibilityKeys` must have at least as many entries as the count
                            // array.
                            status = DialogUtils.statusKeys[topIndex];
                        }
                    }
                }
            }
        }
        String selectedName = game == null ? null : game.name;
        Context context = badge.getContext();
        int statusTextId;
        int index = 0;
        // Searches the four known status keys; a key not among them shows the mixed or the unknown
        // label.
        while (true) {
            if (index >= 4) {
                statusTextId = "mixed".equals(status) ? R.string.compat_mixed : R.string.compat_unknown;
                break;
            }
            if (DialogUtils.statusKeys[index].equals(status)) {
                statusTextId = DialogUtils.statusLabels[index];
                break;
            }
            index++;
        }
        String statusText = context.getString(statusTextId);
        TextView statusView = badge.detailView;
        // Skips setText when the text is unchanged.
        if (!statusText.contentEquals(statusView.getText())) {
            statusView.setText(statusText);
        }
        // Each of the four known statuses has its own colour; mixed and unknown share the default
        // colour.
        statusView.setTextColor("playable".equals(status) ? -8334229
                : "menus_only".equals(status) ? -11930
                : "gameplay_unplayable".equals(status) ? -23192
                : "not_starting".equals(status) ? -30080 : -4669252);
        statusView.setContentDescription(selectedName == null ? ""
                : badge.getContext().getString(R.string.metro_status_description, selectedName, statusText));
        // The status is hidden when no game is selected.
        statusView.setVisibility(selectedName == null ? GONE : VISIBLE);
    }

}
