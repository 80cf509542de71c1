/* Stands in for the obfuscated kotlin.jvm.functions.Function3: a function of three arguments,
 * e(x, y, z). */
package V1;

public interface f_2 {
    Object e(Object p1, Object p2, Object p3);
}
