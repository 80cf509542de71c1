/* Stands in for the obfuscated kotlin.jvm.functions.Function2: a function of two arguments,
 * f(x, y); suspend lambdas take their continuation as the last argument. */
package V1;

public interface e_2 extends functions.PairFunction {
    Object f(Object p1, Object p2);

    /** The same function under the named Function2 type. */
    @Override
    default Object apply(Object p1, Object p2) {
        return f(p1, p2);
    }
}
