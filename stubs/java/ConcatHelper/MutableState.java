/* Stands in for Compose's MutableState under a renamed package: a State whose value can be set. */
package ConcatHelper;

public interface MutableState extends ResultHandler, D.l0_2<Object> {
}
