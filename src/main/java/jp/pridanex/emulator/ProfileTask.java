/*
 * Runs the wrapped action only if profiles.isReady() holds at the time it runs; otherwise the
 * action is silently dropped.
 */
package jp.pridanex.emulator;

public final class ProfileTask implements Runnable {
    public final int kind;
    public final Runnable action;
    public final AndroidProfiles profiles;

    public ProfileTask(AndroidProfiles profiles, Runnable action, int kind) {
        this.kind = kind;
        this.profiles = profiles;
        this.action = action;
    }

    @Override
    public final void run() {
        if (profiles.isReady()) action.run();
    }
}
