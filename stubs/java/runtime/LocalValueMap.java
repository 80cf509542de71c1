/* Stands in for the named type of the composition local map (D.p0). */
package runtime;

public interface LocalValueMap {
}
