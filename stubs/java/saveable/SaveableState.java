/* Stands in for rememberSaveable under a named type: the value made by init, remembered at this
 * call site (and made again when the inputs change). There is no saved-instance-state registry,
 * so the saver is not used. */
package saveable;

public final class SaveableState {
    private SaveableState() {
    }

    public static Object remember(Object[] inputs, StateSaver saver, functions.Producer init, runtime.ProfileSession composer,
            int changed, int defaults) {
        D.q_2 c = (D.q_2) composer;
        c.S(-1113030915);
        boolean invalid = false;
        for (Object input : inputs) {
            invalid |= c.g(input);
        }
        Object value = c.H();
        if (invalid || value == D.k_2.a) {
            value = init.invoke();
            c.c0(value);
        }
        c.p(false);
        return value;
    }
}
