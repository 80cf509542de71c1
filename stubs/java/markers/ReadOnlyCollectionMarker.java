/* Stands in for kotlin.jvm.internal.markers.KMappedMarker (renamed): marks a read-only Kotlin collection. */
package markers;

import kotlin.jvm.internal.markers.KMappedMarker;

public interface ReadOnlyCollectionMarker extends KMappedMarker {
}
