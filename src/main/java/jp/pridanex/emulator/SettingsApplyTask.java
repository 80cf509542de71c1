/*
 * Runs a batch of RecommendedSettings2 updates for an UpdateNotifier, whose contextHolder must hold
 * a Context target. With kind 0, each profile goes to a RecommendedStateApplier through that
 * title's GameSettings; with any other kind, each profile is applied with applyProfile without
 * forcing. Profiles are handled in list order, and the untyped items list must contain only
 * RecommendedSettings2 objects.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

public final class SettingsApplyTask implements ActionCallback {
    public final int kind;
    public final UpdateNotifier owner;
    public final ArrayList items;

    public SettingsApplyTask(UpdateNotifier owner, ArrayList items, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void run() throws Exception {
        switch (this.kind) {
            case 0: {
                UpdateNotifier updateNotifier = owner;
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    RecommendedSettings2 profile = (RecommendedSettings2) it.next();
                    RecommendedSettingsManager recommendedSettingsManager = updateNotifier.contextHolder;
                    // A new GameSettings is created for each profile and keyed by its titleId.
                    new GameSettings((Context) recommendedSettingsManager.target,
                        profile.titleId).update(new RecommendedStateApplier(profile, 1));
                }
                break;
            }
            default: {
                UpdateNotifier updateNotifier = owner;
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    RecommendedSettings2 profile = (RecommendedSettings2) it.next();
                    updateNotifier.contextHolder.applyProfile(profile, false);
                }
                break;
            }
        }
    }
}
