/* Stands in for kotlin.jvm.functions.Function2 (renamed): a function of two arguments. */
package functions;

import kotlin.jvm.functions.Function2;

@SuppressWarnings("rawtypes")
public interface BiCallback extends Function2 {
}
