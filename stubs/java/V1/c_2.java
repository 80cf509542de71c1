/* Stands in for the obfuscated kotlin.jvm.functions.Function1: a function of one argument, g(x). */
package V1;

public interface c_2 {
    Object g(Object p1);
}
