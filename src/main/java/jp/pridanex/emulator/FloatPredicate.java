package jp.pridanex.emulator;

/**
 * A two-float predicate, the float analogue of {@link java.util.function.BiPredicate}.
 */
@FunctionalInterface
public interface FloatPredicate {

  /** Evaluates the predicate on the two floats. */
  boolean test(float a, float b);
}
