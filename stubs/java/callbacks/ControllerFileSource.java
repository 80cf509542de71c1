/* Stands in for a renamed function of no argument whose result is read with get(). */
package callbacks;

public interface ControllerFileSource {
    Object get();
}
