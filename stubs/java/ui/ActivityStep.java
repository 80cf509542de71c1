/* Stands in for kotlin.jvm.functions.Function2 (renamed): a function of two arguments. */
package ui;

import kotlin.jvm.functions.Function2;

public interface ActivityStep extends Function2<Object, Object, Object> {
}
