/*
 * One receiver class serves several components, with type choosing both the branch and the class
 * that target is cast to. Each branch updates or refreshes its target when a broadcast arrives.
 * The branches cover USB attach, detach and permission results, a realtime session toggle, a
 * controller profile refresh, closing or refreshing screens, and releasing a handed-off launch
 * lock.
 */
package jp.pridanex.emulator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.File;
import java.util.Collections;

public final class BroadcastHandler extends BroadcastReceiver {
  public final Object target;
  public final int type;

  public BroadcastHandler(int what, Object tgt) { this.type = what; target = tgt; }

  @Override
  public final void onReceive(Context context, Intent intent) {
    switch (type) {
      case 0: {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (device == null) break;
        // The intent action picks the path. Detach forgets the device and detaches the portal if
        // it is the open one. The portal's own permission action opens the device only when
        // permission was granted. Any other action rescans.
        boolean detached = UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction());
        UsbPortal portal = (UsbPortal) target;
        if (detached) {
          portal.requestedDevices.remove(device.getDeviceName());
          if (device.getDeviceName().equals(portal.deviceName)) portal.detach();
        } else if (portal.permissionAction.equals(intent.getAction())) {
          if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            portal.tryOpenDevice(device);
          }
        } else {
          portal.scanDevices();
        }
        break;
      }
      case 1: {
        RealtimeSession session = (RealtimeSession) target;
        // Holding the session's monitor keeps the override, the reset and the restart decision
        // together. The session restarts only when the override is true, the session is enabled
        // and it is not closed.
        synchronized (session) {
          session.enabledOverride = intent.getBooleanExtra("enabled", false);
          session.resetState();
          boolean restart = Boolean.TRUE.equals(session.enabledOverride)
              && session.enabled && !session.closed;
          if (restart) session.start();
        }
        break;
      }
      case 2: {
        ((HintState) target).refreshProfile();
        break;
      }
      case 3: {
        CompatibilityActivity activity = (CompatibilityActivity) target;
        // The screen stays open while a dialog is showing, or while handled or paused is set.
        if (activity.busy || !activity.resumed || DialogStack.hasDialogs(activity)) break;
        activity.reloadContent();
        break;
      }
      case 4: {
        LauncherActivity activity = (LauncherActivity) target;
        activity.reportStore.update(Collections.EMPTY_LIST);
        DialogUtils.restoreDraftReport(activity);
        break;
      }
      case 5: {
        PlayerAccountActivity activity = (PlayerAccountActivity) target;
        if (activity.busy || DialogStack.hasDialogs(activity)) break;
        activity.refreshAccountView();
        break;
      }
      default: {
        SafLaunchActivity activity = (SafLaunchActivity) target;
        FileLockHandle lock = activity.session;
        // The lock is closed only after hand-off, and only when the broadcast names the same
        // directory and a ".claimed" file exists inside it.
        if (lock != null && activity.handedOff
            && lock.lockFile.getPath().equals(intent.getStringExtra("directory"))
            && new File(activity.session.lockFile, ".claimed").isFile()) {
          activity.session.close();
        }
      }
    }
  }
}
