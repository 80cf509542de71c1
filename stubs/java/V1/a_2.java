/* Stands in for the obfuscated kotlin.jvm.functions.Function0: a function of no argument, a(). */
package V1;

public interface a_2 extends functions.ControllerFileSource, functions.Producer {
    Object a();

    /** The same function under the named Function0 types. */
    @Override
    default Object invoke() {
        return a();
    }
}
