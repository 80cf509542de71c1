/* Stands in for kotlin.jvm.functions.Function2 (renamed): a function of two arguments. */
package functions;

import kotlin.jvm.functions.Function2;

public interface BiCallback extends Function2<Object, Object, Object> {
}
