/*
 * Supplies one controls action on demand: get() first sends the stored value to the track, then,
 * only when flag is set, applies an action to the controller with the two control values, and
 * always returns the shared DialogResult instance.
 */
package jp.pridanex.emulator;

import actions.ActionSource;
import callbacks.ControllerFileSource;
import controls.ControlTrack;
import controls.ControlValue;
import results.DialogResult;

public final class ActionSupplier implements ControllerFileSource {
    public final int value;
    public final boolean flag;
    public final ControlValue first;
    public final ControlValue second;
    public final ControlTrack track;
    public final ControlsLayoutController target;
    public final ActionSource source;

    public ActionSupplier(int value, boolean flag, ControlTrack track, ActionSource actionSource, ControlsLayoutController controlsLayoutController, ControlValue first, ControlValue second) {
        this.value = value;
        this.flag = flag;
        this.track = track;
        this.source = actionSource;
        this.target = controlsLayoutController;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object get() {
        // The value is sent whether or not flag is set.
        ArchiveUtils.sendValue(this.value, this.track);
        if (this.flag) {
            ControlValue firstValue = this.first;
            ControlValue secondValue = this.second;
            ArchiveUtils.applyAction(this.source, this.target, this.track, firstValue, secondValue);
        }
        return DialogResult.INSTANCE;
    }
}
