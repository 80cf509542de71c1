/* Stands in for a renamed library event listener that a toggled task registers on its event source while on. */
package events;

public class EventListener {
}
