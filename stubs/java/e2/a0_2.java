/* Stands in for the obfuscated function-reference class that several one-argument bound
 * references share (kind tells them apart), such as ControlsLayoutController::applyControl:
 * g(argument) calls the named method of the owner class on the bound receiver. */
package e2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class a0_2 extends W1.h_2 implements V1.c_2 {
    public final int kind;
    private final Class owner;
    private final String name;

    public a0_2(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.owner = owner;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public Object g(Object argument) {
        for (Method method : owner.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1) {
                try {
                    Object result = method.invoke(e, argument);
                    return method.getReturnType() == void.class ? I1.o_2.a : result;
                } catch (IllegalAccessException error) {
                    throw new IllegalStateException(error);
                } catch (InvocationTargetException error) {
                    Throwable cause = error.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                }
            }
        }
        throw new IllegalStateException(owner.getName() + " has no method " + name);
    }
}
