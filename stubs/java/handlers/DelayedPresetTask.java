/*
 * Stands in for a renamed library task switched by a toggle state: while on it runs its work in
 * its scope, holds a started connection (made by its factory under its lock) and a listener on
 * its event source, and shows its session on its screen; callback hears each switch. attach
 * adds a listener to the source, or removes the one a ListenerWrapper wraps.
 */
package handlers;

import connections.ConnectionHandle;
import coroutines.LambdaFunction;
import events.EventListener;
import events.EventSource;
import events.ListenerWrapper;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import tree.ZipEntryInfo;

public class DelayedPresetTask {
    public boolean enabled = true;
    public LambdaFunction callback;
    public ConnectionHandle connection;
    public ZipEntryInfo session;
    public EventSource source;
    public EventListener listener;
    public final CoroutineScope scope;
    public final ProfileListScreen profileScreen;
    public final Function0<ConnectionHandle> connectionFactory;
    public final Function2 work;
    public final Runnable refresher;

    public DelayedPresetTask(CoroutineScope scope, ProfileListScreen profileScreen, Function0<ConnectionHandle> connectionFactory, Function2 work, Runnable refresher) {
        this.scope = scope;
        this.profileScreen = profileScreen;
        this.connectionFactory = connectionFactory;
        this.work = work;
        this.refresher = refresher;
    }

    public CoroutineScope getScope() {
        return scope;
    }

    public ProfileListScreen getProfileScreen() {
        return profileScreen;
    }

    public void attach(EventSource source, Object listener) {
        if (listener instanceof ListenerWrapper) {
            source.listeners.remove(((ListenerWrapper) listener).listener);
        } else {
            source.listeners.addIfAbsent((EventListener) listener);
        }
    }
}
