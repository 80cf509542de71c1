/*
 * Runs one of two actions picked by kind. Kind 0 clears the ClearableState and then invokes the V1.a_2
 * held in source's value. Any other kind passes the ModernHint's button to the target V1.c_2.
 */
package jp.pridanex.emulator;

public final class ActionTask implements V1.a_2 {
    public final int kind;
    public final Object target;
    public final Object source;

    public ActionTask(int kind, Object target, Object source) {
        this.kind = kind;
        this.target = target;
        this.source = source;
    }

    @Override
    public final Object a() {
        switch (kind) {
            case 0:
                ((ClearableState) target).clear();
                ((V1.a_2) ((D.d0_2) source).getValue()).a();
                return I1.o_2.a;
            default:
                ControllerButton value = ((ModernHint) source).action;
                ((V1.c_2) target).g(value);
                return I1.o_2.a;
        }
    }
}
