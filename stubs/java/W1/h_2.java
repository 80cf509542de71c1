/* Stands in for the obfuscated kotlin.jvm.internal.FunctionReferenceImpl, the base of the function
 * references (Class::method) that the code builds; e is the bound receiver. Hands on to the real
 * FunctionReferenceImpl for names, equality and reflection. */
package W1;

import kotlin.jvm.internal.FunctionReferenceImpl;

public class h_2 extends FunctionReferenceImpl {
    /** The bound receiver, or NO_RECEIVER for an unbound reference. */
    public final Object e;

    public h_2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
        this.e = NO_RECEIVER;
    }

    public h_2(int arity, int flags, Class owner, Object receiver, String name, String signature) {
        super(arity, receiver, owner, name, signature, flags);
        this.e = receiver;
    }

    public h_2(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
        this.e = receiver;
    }
}
