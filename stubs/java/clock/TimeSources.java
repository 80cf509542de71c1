/* Stands in for a time source under a renamed package: DEFAULT reads System.nanoTime. */
package clock;

public final class TimeSources {
    public static final TimeSources DEFAULT = new TimeSources();

    private TimeSources() {
    }

    public long nanoTime() {
        return System.nanoTime();
    }
}
