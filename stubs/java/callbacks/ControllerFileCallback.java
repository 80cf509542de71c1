/* Stands in for a renamed function of one argument (kotlin Function1 shape), called with dispatch. */
package callbacks;

public interface ControllerFileCallback {
    Object dispatch(Object argument);
}
