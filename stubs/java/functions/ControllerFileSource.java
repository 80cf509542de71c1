/* Stands in for kotlin.jvm.functions.Function0 (renamed): a function of no argument, invoke(). */
package functions;

import kotlin.jvm.functions.Function0;

public interface ControllerFileSource extends Function0<Object> {
}
