/* Stands in for the named type of Composer.Empty (D.Z_2). */
package runtime;

public interface EmptyMarker {
}
