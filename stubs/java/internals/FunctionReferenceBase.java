/*
 * Stands in for kotlin.jvm.internal.FunctionReferenceImpl (renamed, with its constructor arguments
 * in another order): a callable reference to a named function of a receiver.
 */
package internals;

import kotlin.jvm.internal.FunctionReferenceImpl;

public abstract class FunctionReferenceBase extends FunctionReferenceImpl {
    public FunctionReferenceBase(int arity, int flags, Class owner, Object receiver, String name, String signature) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
