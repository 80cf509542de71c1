/*
 * Holds one launcher action for an activity and hands it over only when that activity's window has
 * focus and no DialogStack dialog is showing. The constructor must run on the main thread; it
 * registers for application lifecycle callbacks and window focus changes. A caller then sets
 * pendingAction, and each gain of focus posts deliverIfReady to the main handler. Pausing,
 * stopping or destroying the tracked activity, or losing focus after delivery, calls cancel, which
 * disables the object; release then unregisters both listeners once, and scheduleCancel routes
 * that release to the main thread.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/** Delivers one launcher action once the target window has focus and no dialog is showing. */
public final class ShortcutDelivery implements Application.ActivityLifecycleCallbacks,
                                                    ViewTreeObserver.OnWindowFocusChangeListener {

    /**
     * Main-looper handler shared with callers such as ShortcutTask, which posts delivery work here
     * when it is not already on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Application application;
    public final WeakReference<Activity> activityRef;
    public final WeakReference<ViewTreeObserver> viewTreeObserverRef;
    /**
     * Cleared by cancel and scheduleCancel; once it is false, deliverIfReady does nothing.
     */
    public final AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * True from the constructor until the first release, so listeners are unregistered at most
     * once.
     */
    public boolean registered;
    /**
     * Set just before the action runs; a later loss of focus then cancels.
     */
    public boolean delivered;
    /**
     * Set by the caller; taken and cleared on delivery, and also cleared by every release.
     */
    public ActivityLauncher pendingAction;

    public ShortcutDelivery(Activity activity) {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Shortcut delivery must start on the main thread");
        activityRef = new WeakReference<>(activity);
        application = activity.getApplication();
        ViewTreeObserver viewTreeObserver =
                activity.getWindow().getDecorView().getViewTreeObserver();
        viewTreeObserverRef = new WeakReference<>(viewTreeObserver);
        application.registerActivityLifecycleCallbacks(this);
        viewTreeObserver.addOnWindowFocusChangeListener(this);
        registered = true;
        // Starting without focus is tolerated only while a dialog is showing; a dead activity, or
        // an unfocused window with no dialog, cancels at once and unregisters the listeners just
        // added.
        if (!isActivityAlive(activity)
                || (!activity.hasWindowFocus() && !DialogStack.hasDialogs(activity)))
            cancel();
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public void deliverIfReady() {
        // Returns early when disabled, already delivered or nothing is set, so repeated posts from
        // focus changes are harmless.
        if (!enabled.get() || delivered || pendingAction == null)
            return;
        Activity activity = activityRef.get();
        // The activity is held weakly; once it is collected, finishing or destroyed, the delivery
        // is abandoned and the listeners are removed.
        if (!isActivityAlive(activity)) {
            cancel();
            return;
        }
        // Deliver only while the window has focus and no dialog is showing.
        if (!activity.hasWindowFocus() || DialogStack.hasDialogs(activity))
            return;
        // The action is taken and delivered is set before launching, so a re-entrant call during
        // launch finds nothing to deliver.
        ActivityLauncher action = pendingAction;
        pendingAction = null;
        delivered = true;
        Log.d("GameShortcuts", "Shortcut action delivered");
        try {
            action.launch(activity, this);
        } catch (RuntimeException | Error e) {
            scheduleCancel();
            throw e;
        }
    }

    public void cancel() {
        // getAndSet logs the cancellation only on the first call; release still runs every time
        // and ignores repeats itself.
        if (enabled.getAndSet(false))
            Log.d("GameShortcuts", "Shortcut action cancelled");
        release();
    }

    public void scheduleCancel() {
        enabled.set(false);
        Runnable run = this::release;
        // On the main thread, release runs immediately; from another thread it is posted, while
        // the atomic enabled flag is cleared at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
            return;
        }
        mainHandler.post(run);
    }

    public void release() {
        pendingAction = null;
        if (!registered)
            return;
        registered = false;
        application.unregisterActivityLifecycleCallbacks(this);
        ViewTreeObserver viewTreeObserver = viewTreeObserverRef.get();
        // A ViewTreeObserver that is no longer alive throws on removal, so the listener is removed
        // only from a live observer.
        if (viewTreeObserver != null && viewTreeObserver.isAlive())
            viewTreeObserver.removeOnWindowFocusChangeListener(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Lifecycle callbacks arrive for every activity in the application; only the tracked one
        // cancels.
        if (activityRef.get() == activity)
            cancel();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activityRef.get() == activity)
            cancel();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activityRef.get() == activity)
            cancel();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus before delivery is ignored, so a showing dialog does not end the wait;
        // gaining focus posts deliverIfReady to run on a later main-loop turn.
        if (!hasFocus && delivered)
            cancel();
        else if (hasFocus)
            mainHandler.post(this::deliverIfReady);
    }
}
