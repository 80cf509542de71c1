/*
 * One-argument callback that takes a TouchPropertyField and copies its title and status into the
 * two state holders given at construction, title first. It then returns a fixed result. The super
 * call only records the arity, owner, name and signature of the beginEdit reference it stands for.
 */
package jp.pridanex.emulator;

public final class TouchPropertyEditor extends W1.h_2 implements V1.c_2 {

    public final D.l0_2 titleState;
    public final D.l0_2 statusState;

    public TouchPropertyEditor(D.l0_2 valueHolder, D.l0_2 valueHolder2) {
        super(1, W1.i_2.class, "beginEdit", "show$beginEdit(Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Ljp/pridanex/emulator/TouchPropertyField;)V", 0);
        this.titleState = valueHolder;
        this.statusState = valueHolder2;
    }

    @Override
    public final Object g(Object object) {
        TouchPropertyField touchPropertyField = (TouchPropertyField) object;
        W1.j_2.e(touchPropertyField, "p0");
        D.l0_2 valueHolder = this.titleState;
        D.l0_2 valueHolder2 = this.statusState;
        valueHolder.setValue(touchPropertyField.title);
        valueHolder2.setValue(touchPropertyField.status);
        return I1.o_2.a;
    }
}
