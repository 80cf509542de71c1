/* Stands in for the obfuscated kotlin.jvm.functions.Function1: a function of one argument, g(x). */
package V1;

public interface c_2 extends functions.ControllerFileCallback {
    Object g(Object p1);

    /** The same function under the named Function1 type. */
    @Override
    default Object invoke(Object p1) {
        return g(p1);
    }
}
