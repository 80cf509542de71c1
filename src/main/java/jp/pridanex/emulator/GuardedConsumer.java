/*
 * Adapts two callbacks to BiConsumer, with kind choosing the behaviour. Kind 0 filters (id,
 * runnable) pairs against a set of ids to skip before forwarding them to a MessageCollector. Any
 * other kind handles a game launch result for a NetplayActivity and acts only while that activity
 * can still show the result.
 */
package jp.pridanex.emulator;

import android.content.Intent;

import java.util.HashSet;
import java.util.function.BiConsumer;

public final class GuardedConsumer implements BiConsumer {
    public final int kind;
    public final Object target;
    public final Object delegate;

    public GuardedConsumer(int kind, Object target, Object delegate) {
        this.kind = kind;
        this.target = target;
        this.delegate = delegate;
    }

    @Override
	public final void accept(Object first, Object second) {
        Object delegate = this.delegate;
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                Integer id = (Integer)first;
                Runnable runnable = (Runnable)second;
                MessageCollector messageCollector = (MessageCollector)delegate;
                // Ids already in the set are dropped without forwarding.
                if (((HashSet)target).contains(id)) return;
                messageCollector.accept(id, runnable);
                return;
            }
        }
        Intent intent = (Intent)first;
        Exception exception = (Exception)second;
        NetplayActivity activity = (NetplayActivity)target;
        NetplayService service;
        // All of these checks must pass: resumed, focused, no dialog open, not finishing or
        // destroyed, and still bound to the captured service. service is assigned inside the
        // condition, so it is set whenever the body runs. If any check fails, the launch flag is
        // only cleared.
        if (!(!activity.resumed || !activity.hasWindowFocus() || DialogStack.hasDialogs(activity) || activity.isFinishing() || activity.isDestroyed() || activity.service != (service = (NetplayService)delegate))) {
            if (exception != null) {
                activity.launchingGame = false;
                // An ApiException supplies its own message; any other error shows "unavailable".
                String message = exception instanceof ApiException ? ((ApiException)exception).message : "unavailable";
                activity.showError(message);
                return;
            }
            try {
                // After a successful startActivity, launchingGame stays true; a null or rejected
                // intent clears it.
                if (intent != null && service.claimLaunch(intent)) {
                    activity.startActivity(intent);
                    return;
                }
                activity.launchingGame = false;
                return;
            }
            catch (Exception launchError) {
                activity.launchingGame = false;
                activity.showError("unavailable");
                return;
            }
        }
        activity.launchingGame = false;
    }
}
