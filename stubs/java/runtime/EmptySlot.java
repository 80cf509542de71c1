/* Stands in for the second named type of Composer.Empty (D.Z_2). */
package runtime;

public interface EmptySlot {
}
