/*
 * Binder subclass that exposes the NetplayService instance it was constructed with.
 */
package jp.pridanex.emulator;

import android.os.Binder;

public final class NetplayBinder extends Binder {
    public final NetplayService service;
    public NetplayBinder(NetplayService service) { super(); this.service = service; }
}
