/* Stands in for the named composable lambda type (the ComposableLambda interface) whose apply
 * takes the composer and changed flags; L.e_2 is its implementation. */
package lambdas;

public interface ProfileStore extends functions.PairFunction {
}
