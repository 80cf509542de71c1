/*
 * Shows the signed-in player's account page and rebuilds it whenever the player state changes.
 * onCreate and onResume both call refreshAccountView, which throws away the previous sidebar and
 * builds a new one from the profile that EmulatorUtils.readUserProfile returns. While the activity
 * is resumed, a BroadcastHandler listens for the player-changed action, so background updates to
 * the profile redraw the page. The shared busy flag decides whether the login, sign-out and sync
 * controls are built enabled. The page shows either a signed-out layout or a signed-in layout,
 * depending on whether a profile exists.
 */
package jp.pridanex.emulator;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.json.JSONObject;

// Account screen: profile image, player name, gamerscore and sync state
public final class PlayerAccountActivity extends TvAwareActivity {
    public static final int DEFAULT_MODE = 0;
    /**
     * While true, every login, sign-out and sync control is built disabled. The change only shows
     * after the next refreshAccountView, because existing views are never updated in place.
     */
    public boolean busy;

    /**
     * Registered in onResume and unregistered in onPause, so it only delivers player-changed
     * broadcasts while the activity is in the foreground.
     */
    public final BroadcastHandler receiver = new BroadcastHandler(5, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshAccountView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The action string comes from EmulatorUtils for this context, so it matches whatever the
        // sender broadcasts after it changes the profile.
        IntentFilter filter = new IntentFilter(EmulatorUtils.getPlayerChangedAction(this));
        ReceiverHelper.registerReceiver(this, receiver, filter);
        // Rebuilds on every resume so that a change made while paused, when no receiver was
        // registered, still appears.
        refreshAccountView();
    }

    @Override
    public final void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Builds the email and password fields and gives both to TextInputDialogListener in mode 1,
     * which reads them when the positive button is pressed. Cancel just closes the dialog.
     */
    public final void showLoginDialog() {
        ViewGroup layout = SettingsTransfer.createColumn(this);
        layout.addView(SettingsTransfer.createLabel(this, getString(R.string.login_hint), 14, 0xffb8c0bc, false));

        EditText emailInput = new EditText(this);
        emailInput.setSingleLine(true);
        emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        emailInput.setHint(R.string.email);
        SettingsTransfer.styleEditText(emailInput);
        layout.addView(emailInput);

        EditText passwordInput = new EditText(this);
        passwordInput.setSingleLine(true);
        // The password variation masks the typed characters; TYPE_CLASS_TEXT must also be set for
        // that variation to apply.
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordInput.setHint(R.string.password);
        SettingsTransfer.styleEditText(passwordInput);
        layout.addView(passwordInput);

        new DialogBuilder(this)
            .setTitle(R.string.login)
            .setView(layout)
            .setPositiveButton(R.string.login, new DialogClickListener3(this, emailInput, passwordInput, 1))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    // Updates the panel to match the current sign-in state.
    public final void refreshAccountView() {
        // This can run from the broadcast receiver after the activity has started closing, and
        // building views then would be wasted or fail.
        if (isFinishing() || isDestroyed())
            return;
        // Rebuild the sidebar
        navigationView = new SidebarLayout(
            this,
            getString(R.string.account),
            new PlayerAccountTask(this, 1),
            true);
        navigationView.backEnabled = new EnabledCheck(14, this);

        // All content goes into a scrolling column, so a long signed-in page still fits small or
        // TV screens.
        ViewGroup layout = SettingsTransfer.createColumn(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        navigationView.bodyLayout.addView(scroll);

        ImageView profile = new ImageView(this);
        profile.setImageDrawable(IconView.renderIcon(64, this, "user"));
        profile.setContentDescription(getString(R.string.user_icon));
        // The icon is rendered at 64 but displayed in a 72 dp square, converted to pixels for this
        // display.
        layout.addView(profile, new LinearLayout.LayoutParams(
            SettingsTransfer.dpToPx(this, 72.0F),
            SettingsTransfer.dpToPx(this, 72.0F)));

        JSONObject user = EmulatorUtils.readUserProfile(this);
        // A null profile means no account is stored, so the page only offers a login hint and a
        // button; no sidebar items are set.
        if (user == null) {
            View label = SettingsTransfer.createLabel(
                this,
                getString(R.string.login_hint),
                16,
                0xfff2f5f3,
                false);
            layout.addView(label, SettingsTransfer.createLayoutParams(this, -2, 12));

            View login = SettingsTransfer.createButton(this, getString(R.string.login), false);
            login.setEnabled(!busy);
            // Mode 0 is the plain login path; the 401 case below uses mode 1 on the same listener
            // class.
            login.setOnClickListener(new ActivityClickListener(this, 0));
            layout.addView(login);
        } else {
            // optString returns an empty string when "name" is missing, so a missing or blank name
            // falls back to the generic player label.
            String name = user.optString("name");
            View nameView = SettingsTransfer.createLabel(
                this,
                name.isEmpty() ? getString(R.string.player) : name,
                28,
                0xfff2f5f3,
                true);
            layout.addView(nameView);

            View score = SettingsTransfer.createLabel(
                this,
                getString(R.string.gamerscore, user.optLong("gamerscore")),
                24,
                0xfff2f5f3,
                false);
            layout.addView(score, SettingsTransfer.createLayoutParams(this, -2, 12));

            View total = SettingsTransfer.createLabel(
                this,
                getString(R.string.total_played),
                16,
                0xffb8c0bc,
                false);
            layout.addView(total, SettingsTransfer.createLayoutParams(this, -2, 12));

            // The last sync reported an error
            if (user.optInt("error") != 0) {
                layout.addView(SettingsTransfer.createLabel(
                    this,
                    getString(R.string.not_synced),
                    14,
                    0xffb8c0bc,
                    false));
            }
            // Unauthorized: offer to sign in again
            if (user.optInt("error") == 401) {
                View login = SettingsTransfer.createButton(this, getString(R.string.login), false);
                login.setEnabled(!busy);
                login.setOnClickListener(new ActivityClickListener(this, 1));
                layout.addView(login);
            }
            // The four arrays are parallel: entry 0 is sign out (PlayerAccountTask mode 0) and
            // entry 1 is sync now (mode 1). Each entry is enabled only when not busy.
            navigationView.setItems(
                new int[] {
                    0x7f060018,
                    0x7f060016
                },
                new String[] {
                    getString(R.string.sign_out),
                    getString(R.string.sync_now)
                },
                new Runnable[] {
                    new PlayerAccountTask(this, 0),
                    new PlayerAccountTask(this, 1)
                },
                new boolean[] {
                    !busy,
                    !busy
                });
        }
    }
}
