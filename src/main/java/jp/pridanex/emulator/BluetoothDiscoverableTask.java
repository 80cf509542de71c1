/*
 * Acts on a RemoteControllersActivity through get(): kind 0 only requests missing permissions,
 * while other kinds request permissions if any are missing and otherwise ask the system to make
 * the device Bluetooth-discoverable. Any failure starting that request is shown as a long toast.
 * get() always returns DialogResult.INSTANCE whichever path ran.
 */
package jp.pridanex.emulator;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.Toast;

import callbacks.ControllerFileSource;
import failures.ResultHelper;
import results.DialogResult;
import results.ResultExceptions;

public final class BluetoothDiscoverableTask implements ControllerFileSource {

    public final int kind;

    public final RemoteControllersActivity activity;

    public BluetoothDiscoverableTask(RemoteControllersActivity activity, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                // Kind 1 reads RemoteHost.INSTANCE without keeping it; both branches store the
                // same activity.
                RemoteHost host = RemoteHost.INSTANCE;
                this.activity = activity;
                break;
            default:
                this.activity = activity;
                break;
        }
    }

    @Override
    public Object get() {
        RemoteControllersActivity activity = this.activity;
        DialogResult buttons = DialogResult.INSTANCE;
        switch (kind) {
            case 0:
                activity.requestMissingPermissions();
                break;
            default:
                RemoteHost host = RemoteHost.INSTANCE;
                boolean ready = RemoteHost.missingPermissions().length == 0;
                if (!ready) {
                    activity.requestMissingPermissions();
                    break;
                }

                Object outcome;
                try {
                    // EXTRA_DISCOVERABLE_DURATION is in seconds, so this asks for two minutes.
                    activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
                        .putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120));
                    outcome = buttons;
                } catch (Throwable failure) {
                    // Any Throwable is wrapped so exceptionOrNull returns it; on success outcome
                    // is the buttons value and no toast appears.
                    outcome = ResultHelper.failure(failure);
                }
                Throwable error = ResultExceptions.exceptionOrNull(outcome);
                if (error != null)
                    Toast.makeText(activity, DialogUtils.describeError(activity, error), Toast.LENGTH_LONG).show();
                break;
        }
        return buttons;
    }
}
