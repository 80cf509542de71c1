/*
 * Builds a two-pane info screen for one game, picked by the "game_id" intent extra, and finishes
 * at once when no library entry has that id. onCreate lays out both panes and then queues two
 * background tasks on a single-thread executor: one fills the metadata block in contentLayout, and
 * the other gets the row TextViews it updates later. showGameDetails rebuilds that block from a
 * GameMetadata (or from null, which shows a message) and from the shared bitmaps list. onResume
 * rebuilds the whole activity when the stored metadata revision has changed, and onDestroy bumps
 * loadCounter and stops the executor.
 */
package jp.pridanex.emulator;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Per-game info screen. Two-pane layout:
//   LEFT  : icon, game title below it, and four folder rows
//           (Content / Saves / Patches / Stats).
//   RIGHT : the metadata block (filled asynchronously), followed by labelled
//           info rows for the game's IDs, version, base version, disc, last played
//           time and paths.
public class GameInfoActivity extends TvAwareActivity {

    public static final int DEFAULT_MODE = 0;

    // Column weights for the two-pane root.
    private static final float PANE_LEFT_WEIGHT  = 0.4f;
    /**
     * Both panes get a width of 0 and share space by weight, so the left pane takes 0.4 / 1.4,
     * about 29% of the row, and the right pane takes the rest.
     */
    private static final float PANE_RIGHT_WEIGHT = 1.0f;

    public GameIcons icons;
    public GameEntry selectedGame;
    // Container for the async metadata block.
    public LinearLayout contentLayout;
    /**
     * Holds the metadata revision read in onCreate; onResume compares it with the current revision
     * to decide whether to recreate.
     */
    public long lastSettingsVersion;
    /**
     * Each metadata load is given the value this counter had when it was launched; onDestroy
     * increments it so it no longer equals any id already handed out.
     */
    public int loadCounter;
    /**
     * Being single-threaded, the executor runs MetadataLoader and then PhaseGText one after the
     * other, in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final int NO_FLAGS = 0;
    // Images shown in the metadata block.
    public final ArrayList<Bitmap> bitmaps = new ArrayList<>();

    @Override
    public final void onResume() {
        super.onResume();
        // selectedGame stays null only when onCreate finished early for an unknown id, so that
        // case never triggers recreate.
        if (selectedGame != null && lastSettingsVersion != AppStorage.getMetadataRevision(this)) {
            recreate();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, id is null and equals never matches, so the activity finishes
        // below.
        String id = getIntent().getStringExtra("game_id");
        GameLibrary lib = new GameLibrary(this, 3);
        GameEntry match = null;
        // The loop does not break, so if several entries share the same uuid, the last one wins.
        for (GameEntry g : (ArrayList<GameEntry>) lib.items) if (g.uuid.equals(id)) match = g;
        if (match == null) { finish(); return; }
        selectedGame = match;
        lastSettingsVersion = AppStorage.getMetadataRevision(this);
        icons = new GameIcons(this);

        // The same dark colour is used for the status bar, the navigation bar and the icon slot
        // background.
        final int rowBg = 0xFF0B0E0D;

        getWindow().setStatusBarColor(rowBg);
        getWindow().setNavigationBarColor(rowBg);

        SidebarLayout sl = new SidebarLayout(this, match.name, new DispatchRunnable3(14, this), true);
        // Two-pane horizontal root.
        LinearLayout root = SettingsTransfer.createRow(this);
        root.setGravity(Gravity.TOP);
        sl.bodyLayout.addView(root, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // LEFT pane — icon, title and the four resource folders as tappable rows.
        ScrollView leftScroll = new ScrollView(this);
        LinearLayout left = SettingsTransfer.createColumn(this);
        left.setPadding(SettingsTransfer.dpToPx(this, 8), SettingsTransfer.dpToPx(this, 8),
                SettingsTransfer.dpToPx(this, 8), SettingsTransfer.dpToPx(this, 8));
        SettingsTransfer.applyDefaultStyle(left);
        leftScroll.addView(left);
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, PANE_LEFT_WEIGHT);
        leftParams.setMarginEnd(SettingsTransfer.dpToPx(this, 8));
        root.addView(leftScroll, leftParams);

        // RIGHT pane — vertical scroller holding the metadata block and the info rows.
        ScrollView rightScroll = new ScrollView(this);
        rightScroll.setId(R.id.scrollbar_body);
        LinearLayout right = SettingsTransfer.createColumn(this);
        SettingsTransfer.applyDefaultStyle(right);
        right.setPadding(SettingsTransfer.dpToPx(this, 14),
                SettingsTransfer.dpToPx(this, 8),
                SettingsTransfer.dpToPx(this, 14),
                SettingsTransfer.dpToPx(this, 16));
        rightScroll.addView(right);
        root.addView(rightScroll, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, PANE_RIGHT_WEIGHT));

        // ── LEFT PANE: icon (centered) + game title below ──
        {
            int iconH = ViewGroup.LayoutParams.WRAP_CONTENT;
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, iconH);
            iconLp.gravity = Gravity.CENTER_HORIZONTAL;
            iconLp.bottomMargin = SettingsTransfer.dpToPx(this, 18);
            // Large icon slot.
            IconFrameLayout iconSlot = new IconFrameLayout(this);
            // With the icon drawn over the initial letter, whichever one icons.bind fills in is
            // what the user sees.
            iconSlot.setBackground(SettingsTransfer.createBackground(this, rowBg));
            // Decorative only; hidden from accessibility services together with its children.
            iconSlot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

            // Fallback: first letter of the game title.
            String initial = match.name.isEmpty() ? "X"
                    : match.name.substring(0, 1).toUpperCase(Locale.ROOT);
            // The letter is added before the ImageView, so an image, once set, covers it in the
            // FrameLayout.
            TextView iconInitial = SettingsTransfer.createLabel(this, initial, 40, 0xFF107C10, true);
            iconInitial.setGravity(Gravity.CENTER);
            iconSlot.addView(iconInitial, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView iconView = new ImageView(this);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconSlot.addView(iconView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The slot is added to the left pane only after both children exist, so that bind has
            // the image and fallback views it needs.
            icons.bind(match, iconView, iconInitial);
            left.addView(iconSlot, iconLp);

            TextView title = SettingsTransfer.createLabel(this, match.name, 26, 0xFFF2F5F3, true);
            title.setGravity(Gravity.CENTER);
            title.setTextIsSelectable(true);
            left.addView(title, SettingsTransfer.createLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, 24));
        }

        // ── RIGHT PANE: metadata + info rows ──
        {
            // Async metadata, loaded off the main thread into contentLayout.
            contentLayout = SettingsTransfer.createColumn(this);
            // contentLayout has to be created and attached before showGameDetails, because that
            // method starts by clearing it; attaching it first also keeps the metadata block above
            // every info row.
            right.addView(contentLayout);
            // Fills the block with the no-metadata message right away, so the pane is not empty
            // while the load runs.
            showGameDetails(null, false);
            // Pre-increment, so the first load gets id 1 and loadCounter equals the id of the
            // newest load.
            final int loadId = ++loadCounter;
            executor.execute(new BackgroundTask(this, false, loadId));

            // Info section header above the info rows.
            addSectionHeader(right, 2131558636);

            final String unknown = getString(2131558732);
            // Zero counts as unknown; any other value becomes eight uppercase hex digits, e.g.
            // 0x1234 gives "00001234".
            String tid = match.titleId == 0 ? unknown
                    : String.format(Locale.ROOT, "%08X", match.titleId);
            TextView titleIdRow = addInfoRow(right, 2131558731, tid);
            String mid = match.mediaId == 0 ? unknown
                    : String.format(Locale.ROOT, "%08X", match.mediaId);
            TextView mediaIdRow = addInfoRow(right, 2131558725, mid);
            // Zero means unknown; otherwise the value is split by formatVersion.
            String ver = match.version == 0 ? unknown : formatVersion(match.version);
            TextView versionRow = addInfoRow(right, 2131558733, ver);
            String baseVer = match.baseVersion == 0 ? unknown : formatVersion(match.baseVersion);
            TextView baseVersionRow = addInfoRow(right, 2131558717, baseVer);
            // A disc number of zero or less, or above the total, gives unknown. For example, 2 of
            // 1 gives unknown, while 1 of 2 is passed to the format string as (1, 2).
            String disc = (match.discNumber <= 0 || match.discTotal < match.discNumber)
                    ? unknown
                    : getString(2131558720, match.discNumber, match.discTotal);
            TextView discRow = addInfoRow(right, 2131558719, disc);
            long lastPlayed = lib.lastPlayedTime(match);
            // A zero timestamp takes its own string; any other value is shown as date, a dot, then
            // time, each in the device's locale format.
            String lastPlayedStr = lastPlayed == 0
                    ? getString(2131558726)
                    : DateFormat.getDateFormat(this).format(new Date(lastPlayed))
                    + " · " + DateFormat.getTimeFormat(this).format(new Date(lastPlayed));
            addInfoRow(right, 2131558723, lastPlayedStr);
            // Filled in later by the background task.
            TextView developerRow = addInfoRow(right, 2131558552, getString(2131558732));
            addSectionHeader(right, 2131558721);
            addInfoRow(right, 2131558722, match.format);
            // Like developerRow, this value starts as unknown and is passed to the background
            // task.
            TextView pathsSynopsisRow = addInfoRow(right, 2131558730, unknown);
            addInfoRow(right, 2131558729, match.path);

            // Four folder rows — Content / Saves / Patches / Stats.
            String[] rowKeys = { "content", "saves", "patches", "stats" };
            // rowLabels runs parallel to rowKeys and must keep the same length and order, since
            // both are read by the same index.
            int[] rowLabels = {
                    2131558508,
                    2131559427,
                    2131559090,
                    2131559762
            };
            for (int ri = 0; ri < rowKeys.length; ri++) {
                final String key = rowKeys[ri];
                String label = getString(rowLabels[ri]);
                // The icon is chosen by position: 0 folder, 1 file, 2 effects, anything else
                // chart.
                String iconName = (ri == 0) ? "folder" : (ri == 1) ? "file" : (ri == 2) ? "effects" : "chart";
                View btn = SettingsTransfer.createRow(this, label, iconName, false);
                btn.setOnClickListener(new GameKeyClickListener(this, match, key, 3));
                // These rows go into the left pane, under the icon and title, even though they are
                // built in the right-pane block.
                left.addView(btn, SettingsTransfer.createLayoutParams(this, 48, 8));
            }

            // Hint below the info stack.
            TextView hint = SettingsTransfer.createLabel(this, getString(2131558724),
                    13, 0xFFB8C0BC, false);
            right.addView(hint, SettingsTransfer.createLayoutParams(this,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 12));
            // Background task that updates the rows above through the views passed in.
            executor.execute(new GameInfoUpdater(this, match, pathsSynopsisRow, developerRow,
                    titleIdRow, mediaIdRow, versionRow, baseVersionRow, discRow, hint));
        }
    }

    @Override
    public final void onDestroy() {
        // Makes loadCounter differ from every loadId already issued, including the newest one.
        loadCounter++;
        // shutdownNow drops tasks that have not started and interrupts the running one.
        executor.shutdownNow();
        // icons is still null when onCreate finished early for an unknown game, hence the check.
        if (icons != null) icons.close();
        super.onDestroy();
    }

    // ── Layout helpers ──

    // Unpacks a version packed as 4.4.16.8 bits into "a.b.c.d".
    public static String formatVersion(int packed) {
        return String.format(Locale.ROOT, "%d.%d.%d.%d",
                (packed >>> 28) & 0xF,
                (packed >>> 24) & 0xF,
                (packed >>> 8) & 0xFFFF,
                packed & 0xFF);
    }

    /**
     * Adds a larger title line with 10dp of top padding, so each section stands apart from the
     * rows above it.
     */
    public final void addSectionHeader(LinearLayout parent, int titleRes) {
        TextView t = SettingsTransfer.createLabel(this, getString(titleRes), 20, 0xFFF2F5F3, false);
        t.setPadding(0, SettingsTransfer.dpToPx(this, 10), 0, 0);
        parent.addView(t, SettingsTransfer.createLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, 16));
    }

    // Single info row: label above value. The value is selectable and is
    // returned so callers can update it later.
    public final TextView addInfoRow(LinearLayout parent, int labelRes, String value) {
        // Each row is its own padded, coloured vertical block holding a small label over a larger
        // value.
        LinearLayout row = SettingsTransfer.createColumn(this);
        int px = SettingsTransfer.dpToPx(this, 14);
        row.setPadding(px, px, px, px);
        row.setBackgroundColor(0xFF245232);

        TextView lab = SettingsTransfer.createLabel(this, getString(labelRes), 12, 0xFFB8C0BC, false);
        row.addView(lab, SettingsTransfer.createLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, 4));

        TextView val = SettingsTransfer.createLabel(this, value, 16, 0xFFF2F5F3, false);
        val.setTextIsSelectable(true);
        row.addView(val);
        parent.addView(row, SettingsTransfer.createLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, 12));
        // The value view is returned rather than the row, so callers can change only the text
        // later.
        return val;
    }

    // ── Metadata block ──
    // Rebuilds contentLayout; meta == null shows a message instead of the metadata rows.
    public final void showGameDetails(GameMetadata meta, boolean noKey) {
        // Starting from an empty layout lets this method be called again, after the placeholder or
        // after a new load, without adding duplicate rows.
        contentLayout.removeAllViews();

        {
            addSectionHeader(contentLayout, 2131558855);
            if (meta != null) {
                // The title row is always shown when meta is present; the other fields below are
                // skipped when they are empty strings.
                addInfoRow(contentLayout, 2131558853, meta.title);
                // Only render the fields that were actually returned.
                if (!meta.developer.isEmpty())
                    addInfoRow(contentLayout, 2131558854, meta.developer);
                if (!meta.publisher.isEmpty())
                    addInfoRow(contentLayout, 2131558864, meta.publisher);
                if (!meta.year.isEmpty())
                    addInfoRow(contentLayout, 2131558883, meta.year);
                if (!meta.genre.isEmpty())
                    addInfoRow(contentLayout, 2131558856, meta.genre);
                if (!meta.synopsis.isEmpty()) {
                    addInfoRow(contentLayout, 2131558878, meta.synopsis);
                }
                // The attribution line names the provider through
                // MetadataActivity.sourceDisplayName.
                TextView attribution = SettingsTransfer.createLabel(this,
                        getString(2131558877, MetadataActivity.sourceDisplayName(meta.provider)),
                        12, 0xFFB8C0BC, false);
                contentLayout.addView(attribution, SettingsTransfer.createLayoutParams(
                        this, ViewGroup.LayoutParams.WRAP_CONTENT, 10));
                // Each loaded image, followed by a row to open it.
                for (int index = 0; index < bitmaps.size(); index++) {
                    Bitmap bitmap = bitmaps.get(index);
                    if (bitmap != null) {
                        ImageView image = new ImageView(this);
                        image.setImageBitmap(bitmap);
                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        contentLayout.addView(image, SettingsTransfer.createLayoutParams(this, 140, 6));
                        View openBtn = SettingsTransfer.createRow(this,
                                getString(2131558874, index + 1), "folder", false);
                        openBtn.setOnClickListener(new ClickDispatcher2(this, index, 2));
                        contentLayout.addView(openBtn, SettingsTransfer.createLayoutParams(this,
                                ViewGroup.LayoutParams.WRAP_CONTENT, 12));
                    }
                }
            } else {
                // noKey chooses which of the two messages is shown.
                int msgId = noKey ? 2131558880 : 2131558862;
                String msg = getString(msgId);
                TextView errorText = SettingsTransfer.createLabel(this, msg, 14, 0xFFB8C0BC, false);
                contentLayout.addView(errorText, SettingsTransfer.createLayoutParams(this,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 10));
            }
        }

        {
            // The file and settings rows are added whether or not meta is null, so they stay
            // available while loading and after a failed load.
            View fileBtn = SettingsTransfer.createRow(this, getString(2131558859), "file", false);
            fileBtn.setOnClickListener(new ViewClickListener(2, this, fileBtn));
            contentLayout.addView(fileBtn, SettingsTransfer.createLayoutParams(this,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 8));
        }
        {
            View tuneBtn = SettingsTransfer.createRow(this, getString(2131558879), "gear", false);
            tuneBtn.setOnClickListener(new ClickActionListener(5, this));
            contentLayout.addView(tuneBtn, SettingsTransfer.createLayoutParams(this,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 12));
        }

        // The shared attribution view from MetadataActivity always comes last in the block.
        contentLayout.addView(MetadataActivity.createAttributionView(this),
                SettingsTransfer.createLayoutParams(this, ViewGroup.LayoutParams.WRAP_CONTENT, 12));
    }
}
