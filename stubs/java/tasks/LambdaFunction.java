/* Stands in for kotlin.jvm.functions.Function1 (renamed): a function of one argument. */
package tasks;

import kotlin.jvm.functions.Function1;

public interface LambdaFunction extends Function1<Object, Object> {
}
