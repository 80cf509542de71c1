/* Stands in for androidx.compose.runtime.saveable.Saver under a named type. */
package saveable;

public interface StateSaver {
}
