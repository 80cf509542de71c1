/* Stands in for a renamed library connection that a toggled task starts when on and stops when off. */
package connections;

public interface ConnectionHandle {
    void start();

    void stop();
}
