/* Stands in for the named kotlin.jvm.functions.Function2 of composable code: apply(a, b). */
package functions;

public interface PairFunction {
    Object apply(Object a, Object b);
}
