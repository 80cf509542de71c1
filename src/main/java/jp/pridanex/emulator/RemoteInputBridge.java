/*
 * Keeps a table of remote controllers, each known by a uid and holding a lease, a profile and
 * rumble values, and maps them onto emulator input slots through the allocator in sSlots. Every
 * public entry point takes sLock, so sessions, slot assignments and the native handle change
 * together. Native calls are skipped while the handle is 0, as after detachActivity. Remote input
 * reaches native code through sendState. Local controllers go through forwardLocalState, which
 * yields to remotes, and UI follow-ups are posted to the main looper.
 */
package jp.pridanex.emulator;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.remote.tls.RemoteControllerState;
import app.remote.tls.RemoteDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

/**
 * Routes remote controllers into the emulator's input slots. At most four remote
 * controllers are tracked at a time.
 */
public final class RemoteInputBridge {
    private static final int MAX_CONTROLLERS = 4;
    /**
     * A remote whose last input is older than this is sent as a neutral pad by sendState.
     */
    private static final long IS_STALE_MS = 150; // 150 ms

    public static EmulatorActivity currentActivity;
    /**
     * 0 means no native side is attached; every native call checks it first, and isConnected
     * reports it.
     */
    public static long sNativeHandle;
    /**
     * When false, sendState sends neutral input for every remote instead of its last received
     * state.
     */
    public static boolean sActive;
    public static RemoteDispatcher sDispatcher;
    public static BleWriteHandler sStateCallback;

    public static final RemoteInputBridge INSTANCE = new RemoteInputBridge();

    /**
     * Guards every static table and the handle; the instance helpers sendState, bind and
     * clearState take no lock and are only called from code already holding it.
     */
    public static final Object sLock = new Object();
    public static final input.SlotTable sSlots = new input.SlotTable();
    /**
     * Keyed by uid; its size, not the slot table, is what connect compares with MAX_CONTROLLERS.
     */
    public static final HashMap<String, LeaseRecord> sSessions = new HashMap<>();

    /**
     * Runs UI follow-ups such as KeyedTask and UiActionRunner on the main thread.
     */
    public static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final native void bindNative(long handle, int slot);

    private final native boolean createNative(long handle, String name);

    private final native boolean loginNative(long handle, int slot, long xuid);

    private final native String[] profilesNative(long handle);

    private final native void stateNative(long handle, int slot, boolean connected, boolean remote, int buttons,
            int thumbLX, int thumbLY, int thumbRX, int thumbRY, int leftTrigger, int rightTrigger);

    /**
     * Binds a remote controller to a slot. Returns the bound slot, a negative value if the
     * allocator refused, or -1 when all remote places are held by other controllers.
     */
    public static int connect(String uid, String name, int requestedSlot, String lease) {
        synchronized (sLock) {
            // A fifth distinct uid is refused with -1 here; a uid already in the table skips the
            // count, so it can reconnect even with four sessions held.
            if (sSessions.size() < MAX_CONTROLLERS || sSessions.containsKey(uid)) {
                // The allocator picks the slot; a negative result is returned as is, without
                // touching the session table.
                int bound = sSlots.allocate(requestedSlot, uid);
                if (bound >= 0) {
                    // A reconnect replaces any earlier record for the uid with a fresh one holding
                    // the new lease.
                    LeaseRecord record = new LeaseRecord(lease);
                    sSessions.put(uid, record);
                    // The session must be stored before sendState, which returns early for uids
                    // without a record; the remote's state is pushed before its slot is bound.
                    INSTANCE.sendState(uid);
                    INSTANCE.bind(bound);
                }
                return bound;
            }
        }
        return -1;
    }

    public static void create(Context context, String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        synchronized (sLock) {
            long handle = sNativeHandle;
            if (handle != 0L) {
                // The boolean result is ignored, and with no handle the call is skipped entirely.
                INSTANCE.createNative(handle, name);
            }
        }
    }

    /**
     * Releases the bridge from the given activity, stopping the vibration of every remote.
     */
    public static void detachActivity(EmulatorActivity owner) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        synchronized (sLock) {
            // A different activity detaching after another took over changes nothing.
            if (currentActivity == owner) {
                for (Map.Entry<String, LeaseRecord> entry : sSessions.entrySet()) {
                    BleWriteHandler handler = sStateCallback;
                    if (handler != null) {
                        // Writes zero to both values of each remote before the handle is cleared,
                        // stopping vibration on every remote.
                        handler.e(entry.getKey(), 0, 0);

                    }
                }
                currentActivity = null;
                // From here on bind, clearState, sendState and the login paths do nothing until a
                // handle is set again.
                sNativeHandle = 0L;
                sActive = false;
            }
        }
    }

    /**
     * Forgets a remote. When a lease is given, only a matching stored lease is dropped.
     */
    public static void unregister(String uid, String lease) {
        synchronized (sLock) {
            // A null lease removes the remote unconditionally; a non-null one must equal the
            // stored lease, so a call carrying an outdated lease leaves the current session alone.
            if (lease != null) {
                LeaseRecord record = sSessions.get(uid);
                if (record == null || !Intrinsics.areEqual(record.lease, lease)) {
                    return;
                }
            }
            // Removing the uid from the allocator's map frees the slot; the session and the native
            // state are cleared only when the uid actually held one.
            Integer slot = (Integer) ((LinkedHashMap) sSlots.slotMap).remove(uid);
            if (slot != null) {
                int released = slot;
                sSessions.remove(uid);
                // Sends a disconnected, all-zero state to the freed slot.
                INSTANCE.clearState(released);
            }
        }
    }

    public static boolean isConnected() {
        synchronized (sLock) {
            return sNativeHandle != 0L;
        }
    }

    /** Forwards a local controller's state unless a remote controller holds the slot. */
    public static void forwardLocalState(long handle, int slot, boolean connected, int buttons, int thumbLX,
            int thumbLY, int thumbRX, int thumbRY, int leftTrigger, int rightTrigger) {
        synchronized (sLock) {
            // remote=false marks the state as local; a slot held by a remote drops local input, so
            // the two sources never write the same slot.
            if (!isRemoteSlot(slot)) {
                INSTANCE.stateNative(handle, slot, connected, false, buttons, thumbLX, thumbLY, thumbRX, thumbRY,
                        leftTrigger, rightTrigger);
            }
        }
    }

    public static boolean isRemoteSlot(int slot) {
        synchronized (sLock) {
            // True when any remote currently maps to this slot.
            return J1.C_2.K((LinkedHashMap) sSlots.slotMap).values().contains(slot);
        }
    }

    /**
     * Reserves slots again; remotes that lose their slot are dropped, the others are rebound.
     */
    public static void reserveSlots(int count) {
        synchronized (sLock) {
            // Taken before reserve changes the allocator, so each reported remote's old slot can
            // still be looked up.
            Map previous = J1.C_2.K((LinkedHashMap) sSlots.slotMap);
            for (Map.Entry entry : (Set<Map.Entry>) sSlots.reserve(count).entrySet()) {
                String uid = (String) entry.getKey();
                int slot = ((Number) entry.getValue()).intValue();
                // The old slot is cleared in both branches: a remote moved from slot 1 to slot 3
                // gets slot 1 zeroed, then slot 3 filled and bound.
                INSTANCE.clearState(((Number) J1.C_2.G(uid, previous)).intValue());
                // A negative slot means the remote lost its place: its session is dropped and a
                // KeyedTask for its uid runs on the main thread.
                if (slot < 0) {
                    sSessions.remove(uid);
                    sMainHandler.post(new UiTask2(6, uid));
                    continue;
                }
                INSTANCE.sendState(uid);
                INSTANCE.bind(slot);
                // The main thread receives a SlotKeyedTask carrying the new slot and the uid.
                sMainHandler.post(new DispatchRunnable2(slot, 6, uid));

            }
        }
    }

    public static void setIsActive(boolean active) {
        synchronized (sLock) {
            // Repeated calls with an unchanged value do nothing.
            if (sActive != active) {
                sActive = active;
                Set<String> uids = sSessions.keySet();
                Intrinsics.checkNotNullExpressionValue((Object) uids, "<get-keys>(...)");
                for (String uid : uids) {
                    // sActive is already updated, so deactivation pushes neutral input for every
                    // remote and activation pushes each remote's latest fresh state.
                    INSTANCE.sendState(uid);
                }
                if (!active) {
                    for (Map.Entry<String, LeaseRecord> entry : sSessions.entrySet()) {
                        LeaseRecord rec = entry.getValue();
                        // Stored rumble levels are zeroed together with the write to the device.
                        rec.left = 0;
                        rec.right = 0;
                        BleWriteHandler handler = sStateCallback;
                        if (handler != null) {
                            handler.e(entry.getKey(), 0, 0);

                        }
                    }
                }
            }
        }
    }

    public static void login(Application unused, int slot, String xuid) {
        Intrinsics.checkNotNullParameter(unused, "unused");
        Intrinsics.checkNotNullParameter(xuid, "xuid");
        synchronized (sLock) {
            String uid = null;
            // Finds the remote bound to this slot; a slot with no remote leaves uid null and the
            // call does nothing.
            for (Map.Entry entry : (Set<Map.Entry>) J1.C_2.K((LinkedHashMap) sSlots.slotMap).entrySet()) {
                if (((Number) entry.getValue()).intValue() == slot) {
                    uid = (String) entry.getKey();
                    break;
                }
            }
            if (uid != null) {
                LeaseRecord record = sSessions.get(uid);
                if (record != null) {
                    // Kept as the hex string so resendLogins can replay it later.
                    record.profile = xuid;
                }
                long handle = sNativeHandle;
                if (handle != 0L) {
                    // xuid is parsed as unsigned base 16, so all 16 hex digits fit:
                    // "FFFFFFFFFFFFFFFF" becomes -1L, and a non-hex string throws
                    // NumberFormatException.
                    INSTANCE.loginNative(handle, slot, Long.parseUnsignedLong(xuid, 16));
                }
            }
        }
    }

    public static void resendLogins() {
        synchronized (sLock) {
            // Replays every stored profile to the current handle; sessions without a profile are
            // skipped.
            if (sNativeHandle != 0L) {
                for (Map.Entry<String, LeaseRecord> entry : sSessions.entrySet()) {
                    String uid = entry.getKey();
                    String xuid = entry.getValue().profile;
                    if (xuid != null) {
                        INSTANCE.loginNative(
                            sNativeHandle, sSlots.slotOf(uid), Long.parseUnsignedLong(xuid, 16));
                    }
                }
            }
        }
    }

    public static List getProfiles(Context unused) {
        Intrinsics.checkNotNullParameter(unused, "unused");
        synchronized (sLock) {
            long handle = sNativeHandle;
            if (handle != 0L) {
                // The native result is regrouped into rows; each row is read as two strings plus a
                // decimal number at index 2, which Integer.parseInt must accept.
                ArrayList rows = J1.o_2.X(J1.m_2.i0(INSTANCE.profilesNative(handle)));
                ArrayList result = new ArrayList<>(J1.q_2.Q(rows));
                for (List row : (ArrayList<List>) rows) {
                    String first = (String) row.get(0);
                    String second = (String) row.get(1);
                    int number = Integer.parseInt((String) row.get(2));
                    result.add(new RemoteProfile(number, first, second));
                }
                return result;
            }
            // With no handle, J1.x_2.d is returned and native code is not queried.
            return J1.x_2.d;
        }
    }

    public final void bind(int slot) {
        long handle = sNativeHandle;
        // Skips both a missing handle and a negative slot from a refused allocation.
        if (handle != 0L && slot >= 0) {
            bindNative(handle, slot);
        }
    }

    public final void clearState(int slot) {
        long handle = sNativeHandle;
        if (handle != 0L && slot >= 0) {
            stateNative(handle, slot, false, false, 0, 0, 0, 0, 0, 0, 0);
        }
        // Posted even when no handle is set, so the UI follow-up does not depend on native state.
        sMainHandler.post(new UiActionRunner(7));
    }

    public final void sendState(String uid) {
        LeaseRecord record = sSessions.get(uid);
        if (record == null) {
            return;
        }
        int slot = sSlots.slotOf(uid);
        if (sNativeHandle == 0L || slot < 0) {
            return;
        }
        // Example: input received at 1000 ms with the clock now at 1200 ms gives 200 > 150, so the
        // pad is stale; receivedAt 0 means no input has arrived yet.
        boolean stale = record.receivedAt == 0 || (SystemClock.elapsedRealtime() -
            record.receivedAt) > IS_STALE_MS;
        // An inactive bridge or stale input substitutes an all-zero state, so a remote that stops
        // sending does not leave buttons held.
        RemoteControllerState state = (sActive && !stale) ? record.state
                : new RemoteControllerState(-1L, 0L, 0, 0, 0, 0, 0, 0, 0, false);
        // Always reports connected and remote; only the input values vary.
        stateNative(sNativeHandle, slot, true, true, state.buttons, state.thumbLX, state.thumbLY,
            state.thumbRX, state.thumbRY, state.leftTrigger, state.rightTrigger);
    }
}
