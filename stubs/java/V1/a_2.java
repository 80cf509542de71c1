/* Stands in for the obfuscated kotlin.jvm.functions.Function0: a function of no argument, a(). */
package V1;

public interface a_2 {
    Object a();
}
