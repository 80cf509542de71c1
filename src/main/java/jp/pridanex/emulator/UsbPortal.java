/*
 * Links one supported USB device to native code by passing the file descriptor of an open
 * UsbDeviceConnection to attachNative. The constructor registers a receiver for its own permission
 * action and for attach and detach events, then scans at once. scanDevices either opens a
 * permitted device through tryOpenDevice or asks for permission once per device name. connection
 * and deviceName are set together and cleared together by detach, and close must be called to
 * unregister the receiver.
 */
package jp.pridanex.emulator;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.widget.Toast;

import java.util.HashSet;

final class UsbPortal implements AutoCloseable {
    public final EmulatorActivity activity;
    public final long nativeHandle;
    public final UsbManager usbManager;
    public final String permissionAction;
    /**
     * Non-null only after native code has accepted this connection's descriptor. While it is set,
     * scanDevices and tryOpenDevice return at once.
     */
    public UsbDeviceConnection connection;
    public String deviceName;
    /**
     * Device names that have already been sent a permission request. Entries are never removed, so
     * each device name is asked at most once while this object lives.
     */
    public final HashSet requestedDevices = new HashSet();
    public final BroadcastHandler receiver = new BroadcastHandler(0, this);

    private static native boolean attachNative(long handle, int fd);

    public UsbPortal(EmulatorActivity activity, long nativeHandle) {
        this.activity = activity;
        this.nativeHandle = nativeHandle;
        this.usbManager = activity.getSystemService(UsbManager.class);
        this.permissionAction = activity.getPackageName() + ".USB_PORTAL";
        IntentFilter intentFilter = new IntentFilter(this.permissionAction);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // API 33 and later need an export flag when a receiver is registered at runtime; here the
        // receiver is registered as not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(this.receiver, intentFilter);
        }
        this.scanDevices();
    }

    /**
     * Passes the current descriptor to native code again without reopening the device. Does
     * nothing when no device is open.
     */
    public final void reattach() {
        if (this.connection != null) {
            UsbPortal.attachNative(this.nativeHandle, this.connection.getFileDescriptor());
        }
    }

    /**
     * Native code is told to drop the device, using a descriptor of -1, before the connection is
     * closed. This also works when nothing is open.
     */
    public final void detach() {
        UsbPortal.attachNative(this.nativeHandle, -1);
        if (this.connection != null) {
            this.connection.close();
        }
        this.connection = null;
        this.deviceName = null;
    }

    public final void scanDevices() {
        if (this.connection != null || this.usbManager == null) {
            return;
        }
        // The loop stops at the first matching device, whether it was opened or a permission
        // request was sent. Other matching devices wait for a later scan.
        for (UsbDevice usbDevice : this.usbManager.getDeviceList().values()) {
            int vendorId = usbDevice.getVendorId();
            int productId = usbDevice.getProductId();
            // Only these two vendor/product id pairs are accepted. tryOpenDevice checks the same
            // pairs again.
            if (vendorId == 0x1430 && productId == 0x1f17 || vendorId == 0x24c6 && productId == 0xfa00) {
                if (this.usbManager.hasPermission(usbDevice)) {
                    this.tryOpenDevice(usbDevice);
                    break;
                }
                // Ask for permission only once per device.
                if (!this.requestedDevices.add(usbDevice.getDeviceName())) continue;
                Intent intent = new Intent(this.permissionAction);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this.activity, 0, intent.setPackage(this.activity.getPackageName()), 167772160);
                // The user's answer comes later as a broadcast with permissionAction. That
                // broadcast reaches receiver, which is registered for that action.
                this.usbManager.requestPermission(usbDevice, pendingIntent);
                break;
            }
        }
    }

    /**
     * Checks again that nothing is open, that the ids match and that permission is granted. It
     * returns silently when any check fails or openDevice returns null.
     */
    public final void tryOpenDevice(UsbDevice usbDevice) {
        if (this.connection != null) {
            return;
        }
        int vendorId = usbDevice.getVendorId();
        int productId = usbDevice.getProductId();
        if ((vendorId != 0x1430 || productId != 0x1f17) && (vendorId != 0x24c6 || productId != 0xfa00)) {
            return;
        }
        if (!this.usbManager.hasPermission(usbDevice)) {
            return;
        }
        UsbDeviceConnection usbDeviceConnection = this.usbManager.openDevice(usbDevice);
        if (usbDeviceConnection == null) {
            return;
        }
        // If native code rejects the descriptor, the connection is closed and a message is shown.
        // connection stays null, so a later scan can try again.
        if (!UsbPortal.attachNative(this.nativeHandle, usbDeviceConnection.getFileDescriptor())) {
            usbDeviceConnection.close();
            Toast.makeText(this.activity, 2131559160, Toast.LENGTH_LONG).show();
            return;
        }
        this.connection = usbDeviceConnection;
        this.deviceName = usbDevice.getDeviceName();
    }

    @Override
    public final void close() {
        // Unregistering before detach means no further broadcasts reach this object once the
        // connection is released.
        this.activity.unregisterReceiver(this.receiver);
        this.detach();
    }

}
