/* Stands in for kotlin.jvm.functions.Function0 under a named type: a function of no argument. */
package functions;

import kotlin.jvm.functions.Function0;

public interface Producer extends Function0<Object> {
}
