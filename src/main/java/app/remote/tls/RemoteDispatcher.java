/*
 * Routes a two-argument callback to one of several operations chosen by the kind fixed at
 * construction. Kinds 0 and 1 both order byte arrays through ByteArrayComparator, kind 2 assigns a
 * controller slot on RemoteHost, kind 3 reacts to a ToggleState change on a DelayedPresetTask
 * receiver, and any other kind delegates to AppUtils.compare. Comparison kinds return a boxed int,
 * and kinds 2 and 3 return Unit.INSTANCE.
 */
package app.remote.tls;

import coroutines.CoroutineBuilders;
import coroutines.LambdaFunction;

import jp.pridanex.emulator.RemoteHost;

import handlers.DelayedPresetTask;
import handlers.ImportClickListener;
import handlers.ProfileListScreen;

import tree.Sessions;
import tree.ZipEntryInfo;

import events.EventListener;
import events.EventSource;
import events.ListenerWrapper;

import connections.ConnectionHandle;

import states.ToggleState;

import functions.BiCallback;

import internals.FunctionReferenceBase;
import internals.Intrinsics;
import internals.ObjectRef;

import core.Unit;

import ui.AppUtils;

public final class RemoteDispatcher extends FunctionReferenceBase implements BiCallback {
    public final int kind;

    public RemoteDispatcher(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, flags, owner, receiver, name, signature);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (kind) {
            case 0: {
                byte[] a = (byte[]) p0;
                byte[] b = (byte[]) p1;
                Intrinsics.checkNotNullParameter(a, "p0");
                Intrinsics.checkNotNullParameter(b, "p1");
                // compareBytes ignores its comparator argument; for example {1, (byte)0xFF}
                // against {1, 2} is positive since 255 exceeds 2, and {1} against {1, 2} is
                // negative.
                return ByteArrayComparator.compareBytes((ByteArrayComparator) receiver, a, b);
            }
            case 1: {
                byte[] a = (byte[]) p0;
                byte[] b = (byte[]) p1;
                Intrinsics.checkNotNullParameter(a, "p0");
                Intrinsics.checkNotNullParameter(b, "p1");
                return ByteArrayComparator.compareBytes((ByteArrayComparator) receiver, a, b);
            }
            case 2: {
                String clientId = (String) p0;
                // A null or non-Number second argument throws here before any slot is set;
                // setControllerSlot takes the slot first and the id second, the reverse of
                // invoke's order.
                int slot = ((Number) p1).intValue();
                Intrinsics.checkNotNullParameter(clientId, "p0");
                RemoteHost.setControllerSlot(slot, clientId);
                return Unit.INSTANCE;
            }
            case 3: {
                ToggleState old = (ToggleState) p0;
                ToggleState next = (ToggleState) p1;
                DelayedPresetTask task = (DelayedPresetTask) receiver;
                // Nothing happens while the task is disabled or when the on/off value is the same
                // in old and next.
                if (!task.enabled) return Unit.INSTANCE;
                boolean nowOn = next.isOn();
                if (nowOn == old.isOn()) return Unit.INSTANCE;

                LambdaFunction cb = task.callback;
                // The optional callback learns the new value before any connection is started or
                // stopped.
                if (cb != null) cb.invoke(nowOn);

                if (nowOn) {
                    CoroutineBuilders.launch(task.getScope(), null, null, new ImportClickListener(task, null), 3);
                    ObjectRef ref = new ObjectRef();
                    // The action fills ref; its element is read right after locked returns, so if
                    // it was never set the stored connection becomes null.
                    Sessions.locked(task, new callbacks.TitleClickAction(7, ref, task));
                    ConnectionHandle handle = (ConnectionHandle) ref.element;
                    if (handle != null) handle.start();
                    task.connection = handle;
                    ZipEntryInfo session = task.session;
                    // The session is bound to the profile screen only when a session exists and
                    // its state reports enabled.
                    if (session != null && session.getState().enabled) {
                        ProfileListScreen screen2 = task.getProfileScreen();
                        if (screen2 != null) screen2.bindSession(task.session);
                    }
                } else {
                    // Turning off stops and forgets the connection and unbinds any session from
                    // the profile screen.
                    ConnectionHandle conn = task.connection;
                    if (conn != null) conn.stop();
                    task.connection = null;
                    ProfileListScreen screen = task.getProfileScreen();
                    if (screen != null) screen.bindSession(null);
                }

                Sessions.refresh(task);
                EventSource source = task.source;
                if (source != null) {
                    if (nowOn) {
                        // Any previous listener is handed to attach inside a ListenerWrapper and
                        // the field is cleared before a fresh EventListener is attached and
                        // stored, so task.listener holds at most one listener.
                        EventListener existing = task.listener;
                        if (existing != null) {
                            task.attach(source, new ListenerWrapper(existing));
                            task.listener = null;
                        }
                        EventListener newListener = new EventListener();
                        task.attach(source, newListener);
                        task.listener = newListener;
                    } else {
                        EventListener existing = task.listener;
                        if (existing != null) {
                            task.attach(source, new ListenerWrapper(existing));
                            task.listener = null;
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                states.TitleClickAction a = (states.TitleClickAction) p0;
                geometry.TitleClickAction b = (geometry.TitleClickAction) p1;
                return AppUtils.compare((AppUtils) receiver, a, b);
            }
        }
    }
}
