/*
 * What one temperature read of a component found (DriverStore.readSensor): the highest valid value
 * in degrees Celsius (NaN when none), the label, name and source of the sensor group it came from
 * and its file, plus how many sensors were valid, empty or unreadable, and invalid.
 */
package jp.pridanex.emulator;

public final class SensorReading {
    public double value = Double.NaN;
    /** The group's label, which is also the identity a selection stores. */
    public String label;
    /** The group's sensor name. */
    public String path;
    /** Where the sensor was found: "thermal" or "hwmon". */
    public String kind;
    public String filePath;
    public int validCount;
    public int emptyCount;
    public int invalidCount;
}
