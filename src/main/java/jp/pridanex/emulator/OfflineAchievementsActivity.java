/*
 * Browses the achievements kept in the local profiles, without any network: the profiles
 * (mode 0), then the titles a profile has played from its dashboard file FFFE07D1.gpd (mode 1),
 * then one title's achievements from its <TID>.gpd (mode 2), where a row opens the detail dialog.
 * Files are read on the worker thread; each load carries the session it started in and is
 * dropped when the screen moved on meanwhile. Back walks up one level. The open profile and
 * title survive a restart.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OfflineAchievementsActivity extends TvAwareActivity {
    public static final int ROOT_MODE = 0;
    public static int activeCount;

    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    /** Icons decoded so far, by row key; loads in flight and icons that failed are tracked apart. */
    public final Map<String, Bitmap> imageCache = Collections.synchronizedMap(new HashMap<>());
    public final Set<String> pendingIds = new HashSet<>();
    public final Set<String> shownIds = new HashSet<>();
    public SidebarLayout screen;
    public TextView statusView;
    public ListView trophyList;
    public int mode = ROOT_MODE;
    public int session;
    public NamedFile profile;
    public IdNameEntry selectedTitle;
    /** The profiles (NamedFile) of mode 0 and the titles (IdNameEntry) of mode 1. */
    public ArrayList items = new ArrayList();
    public ArrayList filteredItems = new ArrayList();
    public String savedProfile;
    public int savedTitleId;

    /** The file name inside a profile's dashboard folder FFFE07D1/00010000/<profile>. */
    public final File profileFile(NamedFile profile, String name) throws IOException {
        if (!ArchiveUtils.isValidFileName(name)) throw new IOException("Invalid profile file name");
        return new File(new File(profile.file, "FFFE07D1/00010000/" + profile.file.getName()), name);
    }

    public static byte[] readFile(File file) throws IOException {
        return EmulatorUtils.readProfileBytes(file);
    }

    public final boolean isCurrentSession(int token) {
        return token == session && !isFinishing() && !isDestroyed();
    }

    public final void showError(Exception error) {
        showTitleList(new ArrayList());
        statusView.setText(getString(2131559060, DialogUtils.describeError(this, error)));
    }

    public final void showTitleList(ArrayList rows) {
        trophyList.setAdapter(new AchievementsAdapter(this, (ArrayList<AchievementItem>) rows));
        if (!rows.isEmpty()) trophyList.setSelection(0);
    }

    private int startLoad(int newMode, String tag, String title) {
        mode = newMode;
        screen.setCurrentTag("achievements:" + tag);
        screen.titleView.setText(title);
        showTitleList(new ArrayList());
        statusView.setText(R.string.achievements_loading);
        return ++session;
    }

    public final void showProfiles() {
        profile = null;
        selectedTitle = null;
        int token = startLoad(0, "profiles", getString(2131559986));
        worker.execute(new DispatchRunnable2(token, 1, this));
    }

    public final void showTitlesFor(NamedFile profile) {
        this.profile = profile;
        selectedTitle = null;
        int token = startLoad(1, "profile:" + profile.name, profile.extension);
        worker.execute(new DeferredUiTask(this, profile, token, 16));
    }

    public final void openTitle(IdNameEntry title) {
        selectedTitle = title;
        String titleId = String.format(Locale.ROOT, "%08X", title.id);
        int token = startLoad(2, "title:" + profile.name + ":" + titleId, title.name.isEmpty() ? titleId : title.name);
        worker.execute(new DispatchRunnable5(this, token, profile, titleId, 8));
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        activeCount++;
        screen = new SidebarLayout(this, getString(2131559986), new DispatchRunnable3(26, this), true);
        LinearLayout body = screen.bodyLayout;
        statusView = SettingsTransfer.createLabel(this, "", 14, -4669252, false);
        body.addView(statusView, SettingsTransfer.createLayoutParams(this, -2, 12));
        trophyList = new ListView((Context) this);
        SettingsTransfer.configureList(trophyList);
        trophyList.setOnItemClickListener(new ListItemClickListener3(this, 2));
        trophyList.setOnKeyListener(new KeyHandler(0, this));
        body.addView(trophyList, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        if (state != null) {
            savedProfile = state.getString("achievements_profile");
            savedTitleId = state.getInt("achievements_title");
        }
        showProfiles();
    }

    @Override
    public final void onBackPressed() {
        new DispatchRunnable3(26, this).run();
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (profile != null) state.putString("achievements_profile", profile.name);
        if (mode == 2 && selectedTitle != null) state.putInt("achievements_title", selectedTitle.id);
    }

    @Override
    public final void onDestroy() {
        session++;
        activeCount--;
        worker.shutdownNow();
        super.onDestroy();
    }
}
