/* Stands in for a renamed function of no argument whose result is read with get(). */
package functions;

public interface Supplier2 {
    Object get();
}
