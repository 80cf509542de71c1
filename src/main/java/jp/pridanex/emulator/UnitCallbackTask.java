/*
 * Wraps an int and a target into a callback whose invoke delivers the value and always returns
 * DialogResult.INSTANCE. Kinds 0 and 1 both pass the boxed value to a ValueCallback's onValue, and
 * the AnimationTrack constructor fixes kind 2, which sends the value with ArchiveUtils.sendValue.
 * The runtime type of target must match kind, since invoke casts it.
 */
package jp.pridanex.emulator;

public final class UnitCallbackTask implements ControllerFiles.ControllerFileCallback {
    public final int kind;
    public final int value;
    public final Object target;

    public UnitCallbackTask(int value, SqlTextBuilder.AnimationTrack target) {
        this.kind = 2;
        this.value = value;
        this.target = target;
    }

    public UnitCallbackTask(ControllerFiles.ValueCallback fileCallback, int value, int kind) {
        this.kind = kind;
        this.target = fileCallback;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                ((ControllerFiles.ValueCallback) target).onValue(Integer.valueOf(value));
                return results.DialogResult.INSTANCE;
            case 1:
                ((ControllerFiles.ValueCallback) target).onValue(Integer.valueOf(value));
                return results.DialogResult.INSTANCE;
            default:
                SqlTextBuilder.AnimationTrack animationTrack = (SqlTextBuilder.AnimationTrack) target;
                ArchiveUtils.sendValue(value, animationTrack);
                return results.DialogResult.INSTANCE;
        }
    }
}
