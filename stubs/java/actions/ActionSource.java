/* Stands in for a renamed library source of control actions; the controls code passes it on as it is. */
package actions;

public interface ActionSource {
}
