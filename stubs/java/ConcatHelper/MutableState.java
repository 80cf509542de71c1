/* Stands in for Compose's MutableState under a renamed package: a State whose value can be set. */
package ConcatHelper;

public interface MutableState extends ResultHandler {
    void setValue(Object value);
}
