/* Stands in for Compose's PositionCalculator under a renamed package: maps a packed screen
 * position to the local one. */
package platform;

public interface CoordinateMapper {
    long screenToLocal(long position);
}
