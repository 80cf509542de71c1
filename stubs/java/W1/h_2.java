/* Stands in for the obfuscated kotlin.jvm.internal.FunctionReferenceImpl, the base of the function
 * references (Class::method, receiver::method) that the code builds: e is the bound receiver (null
 * for an unbound reference). Two references are equal when they name the same function of the
 * same owner on the same receiver, as Kotlin's are. */
package W1;

import java.io.Serializable;
import java.util.Objects;

import kotlin.jvm.internal.FunctionBase;

public class h_2 implements FunctionBase<Object>, Serializable {
    /** The bound receiver, null for an unbound reference. */
    public final Object e;
    private final int arity;
    private final Class owner;
    private final String name;
    private final String signature;
    private final int flags;

    public h_2(int arity, Class owner, String name, String signature, int flags) {
        this(arity, null, owner, name, signature, flags);
    }

    public h_2(int arity, int flags, Class owner, Object receiver, String name, String signature) {
        this(arity, receiver, owner, name, signature, flags);
    }

    public h_2(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        this.arity = arity;
        this.e = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }

    @Override
    public int getArity() {
        return arity;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof h_2)) {
            return false;
        }
        h_2 reference = (h_2) other;
        return owner.equals(reference.owner) && name.equals(reference.name) && signature.equals(reference.signature)
                && flags == reference.flags && arity == reference.arity && Objects.equals(e, reference.e);
    }

    @Override
    public int hashCode() {
        return (owner.hashCode() * 31 + name.hashCode()) * 31 + signature.hashCode();
    }

    @Override
    public String toString() {
        return "constructor".equals(name) ? "constructor (Kotlin reflection is not available)"
                : "function " + name + " (Kotlin reflection is not available)";
    }
}
