/* Stands in for a value-producing callback under a renamed package. */
package provider;

public interface ValueProvider {
    Object provide();
}
