/* Stands in for named Compose runtime functions: set is Updater.set (write a node property when
 * inserting or when it changed), runEffect is DisposableEffect(key, effect). */
package runtime;

public final class RuntimeFunctions {
    private RuntimeFunctions() {
    }

    public static void set(ComposerCore composer, Object setter, Object value) {
        D.q_2 c = (D.q_2) composer;
        if (c.O_3 || !java.util.Objects.equals(c.H(), value)) {
            c.c0(value);
            ((n0.d_2) setter).f(c.node(), value);
        }
    }

    public static void runEffect(Object key, functions.ControllerFileCallback effect, ComposerCore composer) {
        D.q_2 c = (D.q_2) composer;
        c.S(-1371986847);
        boolean changed = c.g(key);
        Object remembered = c.H();
        if (changed || remembered == D.k_2.a) {
            c.c0(new D.q_2.Disposable(effect));
        }
        c.p(false);
    }
}
