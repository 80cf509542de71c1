/*
 * Combines Set and Collection with ReadOnlyCollectionMarker and declares no methods.
 */
package collections;

import markers.ReadOnlyCollectionMarker;

import java.util.Collection;
import java.util.Set;

public interface ReadOnlySet extends Set, Collection, ReadOnlyCollectionMarker {
}
