/* Stands in for the obfuscated kotlin.jvm.internal.AdaptedFunctionReference of a no-argument
 * method bound to a receiver (receiver::method as a () -> Unit); a() calls the named method of
 * the receiver. */
package U;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class e_2 extends W1.h_2 implements V1.a_2 {
    private final Class owner;
    private final String name;

    public e_2(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.owner = owner;
        this.name = name;
    }

    @Override
    public Object a() {
        try {
            Method method = owner.getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        return I1.o_2.a;
    }
}
