/* Stands in for a renamed library type that a value filter keeps (instances of it pass, others become null). */
package results;

public interface ResultItem {
}
