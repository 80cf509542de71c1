/* Stands in for kotlin.jvm.functions.Function1 under a named type: a function of one argument. */
package functions;

import kotlin.jvm.functions.Function1;

public interface ControllerFileCallback extends Function1<Object, Object> {
}
