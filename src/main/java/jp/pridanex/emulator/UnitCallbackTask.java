/*
 * Wraps an int and a target into a callback whose invoke delivers the value and always returns
 * DialogResult.INSTANCE. Kinds 0 and 1 both pass the boxed value to a ValueCallback's onValue, and
 * the AnimationTrack constructor fixes kind 2, which sends the value with ArchiveUtils.sendValue.
 * The runtime type of target must match kind, since invoke casts it.
 */
package jp.pridanex.emulator;

public final class UnitCallbackTask implements V1.a_2 {
    public final int kind;
    public final int value;
    public final Object target;

    public UnitCallbackTask(int value, D.j0_2 target) {
        this.kind = 2;
        this.value = value;
        this.target = target;
    }

    public UnitCallbackTask(V1.c_2 fileCallback, int value, int kind) {
        this.kind = kind;
        this.target = fileCallback;
        this.value = value;
    }

    @Override
    public final Object a() {
        switch (kind) {
            case 0:
                ((V1.c_2) target).g(Integer.valueOf(value));
                return results.DialogResult.INSTANCE;
            case 1:
                ((V1.c_2) target).g(Integer.valueOf(value));
                return results.DialogResult.INSTANCE;
            default:
                D.j0_2 animationTrack = (D.j0_2) target;
                ArchiveUtils.sendValue(value, animationTrack);
                return results.DialogResult.INSTANCE;
        }
    }
}
