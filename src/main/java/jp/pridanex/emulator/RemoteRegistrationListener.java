/*
 * Receives NsdManager callbacks for the remote-controller discovery service registration. Only a
 * failed registration produces output: a warning under the X360RemoteHost tag that carries the NSD
 * error code. The other callbacks only pass their argument through ContextChecks.requireNotNull.
 */
package jp.pridanex.emulator;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import checks.ContextChecks;

public final class RemoteRegistrationListener implements NsdManager.RegistrationListener {
    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onRegistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
        ContextChecks.requireNotNull(nsdServiceInfo, "serviceInfo");
        // The error code is appended as a plain number, so code 3 ends the message with "failed:
        // 3", and the log line is prefixed with remote-input.
        String message = "Remote controller discovery registration failed: " + i;
        ContextChecks.requireNotNull(message, "message");
        Log.w("X360RemoteHost", "remote-input: " + message);
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
        ContextChecks.requireNotNull(nsdServiceInfo, "serviceInfo");
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onServiceUnregistered(NsdServiceInfo nsdServiceInfo) {
        ContextChecks.requireNotNull(nsdServiceInfo, "serviceInfo");
    }

    @Override // android.net.nsd.NsdManager.RegistrationListener
    public final void onUnregistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
        ContextChecks.requireNotNull(nsdServiceInfo, "serviceInfo");
    }
}
