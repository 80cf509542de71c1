/* Stands in for the second named type of the composition local map (D.p0). */
package runtime;

public interface LocalValues {
}
