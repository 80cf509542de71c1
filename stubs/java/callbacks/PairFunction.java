/* Stands in for kotlin.jvm.functions.Function2 (renamed): a function of two arguments. */
package callbacks;

import kotlin.jvm.functions.Function2;

public interface PairFunction extends Function2<Object, Object, Object> {
}
