/* Stands in for Compose's State under a renamed package: a value read through getValue(). */
package ConcatHelper;

public interface ResultHandler extends D.d0_2<Object> {
}
