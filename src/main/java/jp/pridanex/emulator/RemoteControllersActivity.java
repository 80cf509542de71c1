/*
 * The remote controllers screen: whether the host keeps running in the background and opens this
 * screen by itself for new devices, Bluetooth discoverability, the connected devices (tap to move
 * one to another controller slot, disconnect it or choose its profile again) and the trusted
 * devices (tap to forget one). It is RemoteHost's connection callback while shown, and it also
 * redraws twice a second (PeriodicTask kind 3) so slots and profiles stay current.
 */
package jp.pridanex.emulator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import app.remote.tls.RemoteConnectedDevice;
import app.remote.tls.TrustedDevice;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Shown pages of this screen redraw from two sources, RemoteHost.notifyChanged through the
 * ConnectionCallback and the periodic refreshTask, and both end in refresh, which draws only when
 * the lists changed.
 */
public final class RemoteControllersActivity extends TvAwareActivity implements ConnectionCallback {
    /**
     * Mirrors RemoteHost.MAX_CLIENTS, so the screen and the host agree on the device limit of 4.
     */
    public static final int LIMIT = RemoteHost.MAX_CLIENTS;
    /**
     * The same code tags the permission request and picks its answer out in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 0x5243;
    public static final int STATE_NONE = 0;
    public static int requestCode = REQUEST_CODE;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted in onResume and removed in onPause, so the periodic redraw runs only while this
     * screen is resumed.
     */
    public final PeriodicTask refreshTask = new PeriodicTask(3, this);
    public LinearLayout devicesLayout;
    public LinearLayout trustedLayout;
    /** Text of the last drawn lists; redrawing only on change keeps focus on the rows. */
    public String snapshot = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationView = new SidebarLayout(this, getString(R.string.settings_remote_title), this::finish, true);
        LinearLayout content = SettingsTransfer.createColumn(this);
        Switch background = new Switch(this);
        background.setText(R.string.remote_keep_running);
        background.setChecked(RemoteHost.remoteActivated);
        // Each switch writes the host's static flag first, then persists both flags through
        // saveSettings, which does nothing while RemoteHost has no config loaded.
        background.setOnCheckedChangeListener((button, checked) -> { RemoteHost.remoteActivated = checked; RemoteHost.saveSettings(); refresh(); });
        Switch autoOpen = new Switch(this);
        autoOpen.setText(R.string.remote_auto_open);
        autoOpen.setChecked(RemoteHost.autoLaunch);
        autoOpen.setOnCheckedChangeListener((button, checked) -> { RemoteHost.autoLaunch = checked; RemoteHost.saveSettings(); refresh(); });
        content.addView(background);
        content.addView(autoOpen);
        Button discoverable = SettingsTransfer.createButton(this, getString(R.string.remote_make_discoverable), false);
        discoverable.setOnClickListener(view -> new BluetoothDiscoverableTask(this, 1).get());
        content.addView(discoverable);
        content.addView(SettingsTransfer.createLabel(this, getString(R.string.remote_connected_devices), 20, 0xFFF2F5F3, false));
        devicesLayout = SettingsTransfer.createColumn(this);
        content.addView(devicesLayout);
        content.addView(SettingsTransfer.createLabel(this, getString(R.string.remote_trusted_devices), 20, 0xFFF2F5F3, false));
        trustedLayout = SettingsTransfer.createColumn(this);
        content.addView(trustedLayout);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        // Width -1 matches the parent; height 0 with weight 1 lets the scroll view take all the
        // body height left over.
        navigationView.bodyLayout.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        new BluetoothDiscoverableTask(this, 0).get();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is set before start, so the change notice that start may post already
        // reaches this screen.
        RemoteHost.connectionCallback = this;
        RemoteHost.start(getApplication());
        // Clearing the snapshot makes the first refresh after resuming redraw both lists even if
        // their text is unchanged.
        snapshot = "";
        handler.post(refreshTask);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(refreshTask);
        // Only clears the callback if it is still this instance, so a screen that registered in
        // the meantime keeps receiving notices.
        if (RemoteHost.connectionCallback == this) RemoteHost.connectionCallback = null;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(code, permissions, results);
        // With the permissions granted the RFCOMM server can start now.
        if (code == REQUEST_CODE) RemoteHost.startBluetooth(getApplication());
    }

    @Override
    public void notifyChanged() {
        refresh();
    }

    public void requestMissingPermissions() {
        String[] missing = RemoteHost.missingPermissions();
        if (missing.length != 0) requestPermissions(missing, REQUEST_CODE);
    }

    /** Redraws the connected and trusted device lists when they changed. */
    public void refresh() {
        // Notices are posted to the main thread and can land before onCreate built the layouts or
        // after the activity started finishing; both cases are skipped.
        if (devicesLayout == null || isFinishing() || isDestroyed()) return;
        // Copying the concurrent map's values gives a fixed list to sort and draw while sessions
        // may come and go on host threads.
        ArrayList<RemoteConnection> sessions = new ArrayList<>(RemoteHost.activeSessions.values());
        sessions.sort(new ItemComparator(1));
        ArrayList<TrustedDevice> trusted = new ArrayList<>();
        if (RemoteHost.trustStore != null) {
            for (String key : RemoteHost.trustStore.prefs.getAll().keySet()) {
                // Every trusted device has a "<uuid>.pin" entry beside its ".name" and ".slot"
                // entries, so only pin keys are listed; the last 4 characters, ".pin", are cut to
                // get the id.
                if (!key.endsWith(".pin")) continue;
                try {
                    TrustedDevice device = RemoteHost.trustStore.loadHost(UUID.fromString(key.substring(0, key.length() - 4)));
                    if (device != null) trusted.add(device);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        trusted.sort(new ItemComparator(2));
        StringBuilder model = new StringBuilder();
        // The model records each session's id, slot and gamer tag, a '|', then each trusted id and
        // name; for example a device moved from slot 0 to slot 1 changes the text and forces a
        // redraw, while an unchanged text returns early.
        for (RemoteConnection session : sessions) model.append(session.id).append(session.slot).append(session.gamerTag).append(';');
        model.append('|');
        for (TrustedDevice device : trusted) model.append(device.clientId).append(device.displayName).append(';');
        if (model.toString().equals(snapshot)) return;
        snapshot = model.toString();
        devicesLayout.removeAllViews();
        if (sessions.isEmpty()) devicesLayout.addView(SettingsTransfer.createLabel(this, getString(R.string.remote_no_devices), 15, 0xFFB8C0BC, false));
        for (RemoteConnection session : sessions) {
            // The last argument tells whether a profile xuid is set for the session.
            RemoteConnectedDevice device = new RemoteConnectedDevice(session.id, session.name, session.transport, session.slot,
                    session.gamerTag, session.xuid != null);
            // Slots are stored from 0, so slot 0 shows as controller 1; a missing gamer tag shows
            // as an empty string.
            Button row = SettingsTransfer.createButton(this, getString(R.string.remote_device_row, session.name, session.slot + 1,
                    session.gamerTag == null ? "" : session.gamerTag), false);
            row.setOnClickListener(new ClickDispatcher(device, this));
            devicesLayout.addView(row);
        }
        trustedLayout.removeAllViews();
        for (TrustedDevice device : trusted) {
            Button row = SettingsTransfer.createButton(this, device.displayName, false);
            row.setOnClickListener(new ClickDispatcher(this, device));
            trustedLayout.addView(row);
        }
        // An empty trusted list is hidden entirely instead of leaving a blank column under its
        // heading.
        if (trusted.isEmpty()) trustedLayout.setVisibility(View.GONE);
        else trustedLayout.setVisibility(View.VISIBLE);
    }
}
