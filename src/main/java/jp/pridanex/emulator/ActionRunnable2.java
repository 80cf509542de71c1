/*
 * Applies a recommended settings preset through the owner's settings manager. `kind` chooses how:
 * mode 0 loads that title's game settings and applies the preset when loading finishes, mode 1
 * calls applyProfile with true, and any other mode calls it with false.
 */
package jp.pridanex.emulator;

import android.content.Context;

public final class ActionRunnable2 implements ActionCallback {
    public final RecommendedSettings2 item;
    public final int kind;
    public final UpdateNotifier owner;

    public ActionRunnable2(UpdateNotifier owner, RecommendedSettings2 item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() throws Exception {
        switch (kind) {
            case 0:
                RecommendedSettingsManager manager = owner.contextHolder;
                RecommendedSettings2 preset = item;
                // The settings manager's target is used as the Context. Loading by title id comes
                // before the applier of mode 0 runs, so the preset is laid over the stored
                // settings.
                new GameSettings((Context) manager.target, preset.titleId).update(new RecommendedStateApplier(
                        preset, 0));
                return;
            case 1:
                owner.contextHolder.applyProfile(item, true);
                return;
            default:
                owner.contextHolder.applyProfile(item, false);
        }
    }
}
