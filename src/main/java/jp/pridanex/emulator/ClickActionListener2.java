/*
 * Handles a click in one of two modes, fixed by the constructor used. In mode 0 it marks one of
 * four navigation children as activated and clears the shared content column. It then scrolls that
 * column back to the top and refills it with the page for the chosen tab index: an info page, a
 * community page, a contributing and credits page, or a legal page that also reads two licence
 * texts from the app assets. In mode 1 it builds a single-choice dialog of GPU options, led by a
 * global-or-game entry, and hands the choice to DialogClickListener3. The generic fields hold
 * different objects in each mode, so every read casts them back to the types its constructor
 * stored.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.IOException;
import java.util.Scanner;

/**
 * Mode 0 switches the about-screen tab, mode 1 opens the GPU selection dialog.
 */
public final class ClickActionListener2 implements View.OnClickListener {

    /**
     * Picks the branch in onClick: 0 for the tab pages, 1 for the GPU dialog, which the default
     * branch handles; only the constructors set it.
     */
    public final int mode;

    /**
     * In mode 0, the navigation bar whose first four children act as tabs; in mode 1, the
     * GpuCompatibilityActivity that owns the dialog and the busy flag.
     */
    public final KeyEvent.Callback host;

    /**
     * In mode 0, the LinearLayout emptied and refilled on each click; in mode 1, the String[] of
     * GPU values, one for each dialog option after the first.
     */
    public final Object target;

    /**
     * In mode 0, the ScrollView reset to the top; in mode 1, an int[] of string resource ids read
     * at the same index as the GPU values, so it must be at least as long as target.
     */
    public final Object data;

    /**
     * In mode 0, the LauncherActivity used as the Context; in mode 1, a String[] whose elements 4
     * and 6 decide which option starts checked.
     */
    public final Object items;

    /**
     * In mode 0, the tab this listener selects: 0 to 3, and any other value shows the legal page.
     * In mode 1, the value passed to setTitle on the dialog builder.
     */
    public final int index;

    /**
     * In mode 0, the version text shown on the first page; in mode 1, the value passed on to
     * DialogClickListener3 together with the GPU values.
     */
    public final String version;

    /**
     * Builds a mode 1 listener and stores the parameters in the generic fields in order, so their
     * meaning in onClick comes from position, not from the parameter names.
     */
    public ClickActionListener2(GpuCompatibilityActivity activity,
            String[] showBackPref, int[] entries, String[] entryValues,
            int requestCode, String builtinGpu) {
        this.mode = 1;
        this.host = activity;
        this.target = showBackPref;
        this.data = entries;
        this.items = entryValues;
        this.index = requestCode;
        this.version = builtinGpu;
    }

    /**
     * Builds a mode 0 listener; accent becomes the tab index, and navIcons is not stored.
     */
    public ClickActionListener2(int[] navIcons, LinearLayout navBar, int accent,
            LinearLayout contentRoot, ScrollView scrollView, LauncherActivity activity,
            String version) {
        this.mode = 0;
        this.host = navBar;
        this.index = accent;
        this.target = contentRoot;
        this.data = scrollView;
        this.items = activity;
        this.version = version;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                // Activates only the child whose position equals index and deactivates the others,
                // so the bar needs at least four children. For index 2, children 0, 1 and 3 become
                // inactive; an index above 3 leaves all four inactive while the legal page still
                // shows.
                for (int i = 0; i < 4; i++) {
                    ((LinearLayout) this.host).getChildAt(i).setActivated(i == this.index);
                }
                final LinearLayout content = (LinearLayout) this.target;
                // Clearing first makes each click replace the page rather than append to it, and
                // scrolling to 0,0 keeps a long earlier page from leaving the new one part-way
                // down.
                content.removeAllViews();
                ((ScrollView) this.data).scrollTo(0, 0);
                final Context ctx = (LauncherActivity) this.items;
                switch (this.index) {
                    case 0: {
                    content.addView(SettingsTransfer.createLabel(ctx, "Pocket Console", 26, 0xFFF2F5F3, false),
                            SettingsTransfer.createLayoutParams(ctx, -2, 8));
                    SettingsTransfer.addResourceText(content, R.string.about_body);
                    content.addView(SettingsTransfer.createLabel(ctx, this.version + " (60611658) · Android ARM64", 16, 0xFFF2F5F3, false),
                            SettingsTransfer.createLayoutParams(ctx, -2, 12));
                    // The native build info is read on every click to tab 0. Elements 0 to 2 fill
                    // the formatted build line and element 3 is the target of the first link, so
                    // the array must hold at least four entries.
                    final String[] buildInfo = GameSettings.buildNative();
                    content.addView(SettingsTransfer.createLabel(ctx, ctx.getString(R.string.about_build_info, buildInfo[0], buildInfo[1], buildInfo[2]), 14, 0xFFB8C0BC, false),
                            SettingsTransfer.createLayoutParams(ctx, -2, 12));
                    SettingsTransfer.addLink(content, R.string.about_github, buildInfo[3]);
                    SettingsTransfer.addLink(content, R.string.about_website, "https://www.pocket-console.example");
                    SettingsTransfer.addLink(content, R.string.about_discord, "https://invite.pocket-console.example");
                    break;
                    }
                    case 1: {
                    // The community page mixes literal name lists with resource strings under
                    // section headers.
                    SettingsTransfer.addSectionHeader(content, R.string.about_community);
                    SettingsTransfer.addBodyText(content, "SampleUser1 · Alex P (aka PixelNomad) · Sir Example · tester42 · Quiet Harbor · CobaltWizard · Gamer2000 · Moonhawk");
                    SettingsTransfer.addResourceText(content, R.string.about_community_thanks);
                    SettingsTransfer.addSectionHeader(content, R.string.about_private_games);
                    SettingsTransfer.addResourceText(content, R.string.about_private_games_body);
                    SettingsTransfer.addBodyText(content, ctx.getString(R.string.about_private_games_collection) + ": BlueComet");
                    SettingsTransfer.addSectionHeader(content, R.string.about_leaderboard);
                    SettingsTransfer.addBodyText(content, "#1 SilverOtter\n#2 BlueComet\n#3 QuietHarbor\n#4 SampleUser1\n#5 Team Sample");
                    SettingsTransfer.addSectionHeader(content, R.string.about_acknowledgements);
                    SettingsTransfer.addResourceText(content, R.string.about_ack_support);
                    SettingsTransfer.addResourceText(content, R.string.about_ack_dev_teams);
                    SettingsTransfer.addResourceText(content, R.string.about_ack_testers);
                    SettingsTransfer.addResourceText(content, R.string.about_ack_reminder);
                    SettingsTransfer.addLink(content, R.string.about_faq, "https://github.com/xenia-project/xenia/wiki/FAQ");
                    SettingsTransfer.addLink(content, R.string.about_compat_button, "https://www.pocket-console.example/compatibility");
                    break;
                    }
                    case 2: {
                    // The contributing page reuses about_ack_dev_teams, which the community page
                    // also shows.
                    SettingsTransfer.addSectionHeader(content, R.string.about_contributing);
                    SettingsTransfer.addResourceText(content, R.string.about_ack_dev_teams);
                    SettingsTransfer.addResourceText(content, R.string.about_contributing_body);
                    SettingsTransfer.addResourceText(content, R.string.about_contributing_discord);
                    SettingsTransfer.addSectionHeader(content, R.string.about_credits);
                    SettingsTransfer.addResourceText(content, R.string.about_credits_support);
                    SettingsTransfer.addResourceText(content, R.string.about_credits_known_names);
                    SettingsTransfer.addNamedLink(content, "Xenia", "https://github.com/xenia-project/xenia");
                    SettingsTransfer.addNamedLink(content, "Xenia Canary", "https://github.com/xenia-canary/xenia-canary");
                    SettingsTransfer.addNamedLink(content, "Xenia Edge", "https://github.com/has207/xenia-edge");
                    SettingsTransfer.addNamedLink(content, "libjuice (MPL-2.0)",
                            "https://github.com/paullouisageneau/libjuice/tree/cb523763255f241442da1fbdd72c498f33a54b35");
                    break;
                    }
                    // Reached by index 3 or by any index other than 0 to 2.
                    default: {
                    SettingsTransfer.addResourceText(content, R.string.about_legal_intro);
                    SettingsTransfer.addResourceText(content, R.string.about_legal_trademark);
                    SettingsTransfer.addResourceText(content, R.string.about_legal_developers);
                    SettingsTransfer.addResourceText(content, R.string.about_legal_copyrights);
                    SettingsTransfer.addSectionHeader(content, R.string.about_licenses);
                    // The \\A delimiter makes the whole asset a single token, so next() returns
                    // the full text, and an empty file yields no token and adds nothing. A missing
                    // or unreadable asset shows about_license_unavailable instead, and
                    // try-with-resources closes the stream either way.
                    try (Scanner sc = new Scanner(ctx.getAssets().open("licenses/Xenia.txt"), "UTF-8")) {
                        sc.useDelimiter("\\A");
                        if (sc.hasNext()) {
                            SettingsTransfer.addBodyText(content, sc.next());
                        }
                    } catch (IOException e) {
                        SettingsTransfer.addResourceText(content, R.string.about_license_unavailable);
                    }
                    SettingsTransfer.addBodyText(content, "libjuice — MPL-2.0");
                    // Same whole-file read for the second licence; a failure here leaves the first
                    // licence, already added, in place.
                    try (Scanner sc = new Scanner(ctx.getAssets().open("licenses/libjuice-MPL-2.0.txt"), "UTF-8")) {
                        sc.useDelimiter("\\A");
                        if (sc.hasNext()) {
                            SettingsTransfer.addBodyText(content, sc.next());
                        }
                    } catch (IOException e) {
                        SettingsTransfer.addResourceText(content, R.string.about_license_unavailable);
                    }
                    break;
                    }
                }
                break;
            // Mode 1: while the activity reports busy, a tap opens no dialog.
            default:
                GpuCompatibilityActivity activity = (GpuCompatibilityActivity) this.host;
                if (activity.busy) {
                    break;
                }
                final String[] gpuValues = (String[]) this.target;
                // One extra slot is needed because option 0 is the global or game entry, chosen by
                // whether titleId is 0, and GPU value i appears at position i + 1.
                String[] options = new String[gpuValues.length + 1];
                options[0] = activity.getString((activity.titleId == 0) ? R.string.settings_global : R.string.settings_game);
                int checked = 0;
                for (int i = 0; i < gpuValues.length; i++) {
                    options[i + 1] = activity.getString(((int[]) this.data)[i]);
                    String[] vals = (String[]) this.items;
                    // An option starts checked only when element 6 of items is exactly "true" and
                    // element 4 equals its GPU value; otherwise option 0 stays checked. With
                    // values {"a","b"} and element 4 equal to "b", checked becomes 2. If values
                    // repeat, the last match wins.
                    if ("true".equals(vals[6]) && gpuValues[i].equals(vals[4])) {
                        checked = i + 1;
                    }
                }
                // Cancel closes with no listener, while a choice goes to DialogClickListener3 with
                // the version field, the same GPU values array and 0.
                new DialogBuilder(activity).setTitle(this.index).setSingleChoiceItems(options, checked, new DialogClickListener3(activity, this.version, gpuValues, 0))
                    .setNegativeButton(android.R.string.cancel, null).show();
                break;
        }
    }

}
