/* Stands in for the obfuscated kotlin.jvm.functions.Function2: a function of two arguments,
 * f(x, y); suspend lambdas take their continuation as the last argument. */
package V1;

public interface e_2 {
    Object f(Object p1, Object p2);
}
