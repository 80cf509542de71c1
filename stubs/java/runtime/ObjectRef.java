/* Stands in for kotlin.jvm.internal.Ref.ObjectRef (renamed): a mutable box a lambda writes into. */
package runtime;

public final class ObjectRef {
    public Object element;

    @Override
    public String toString() {
        return String.valueOf(element);
    }
}
