/* Stands in for the obfuscated kotlin.jvm.internal.Lambda, the base of Kotlin lambda classes,
 * constructed with the lambda's arity. Hands on to the real Lambda. */
package W1;

import kotlin.jvm.internal.Lambda;

public abstract class k_2 extends Lambda<Object> {
    public k_2(int arity) {
        super(arity);
    }
}
