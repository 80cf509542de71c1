/* Stands in for the obfuscated kotlin.jvm.functions.Function4: a function of four arguments,
 * d(a, b, c, e). */
package V1;

public interface g_2 {
    Object d(Object p1, Object p2, Object p3, Object p4);
}
