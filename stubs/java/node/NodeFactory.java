/* Stands in for the layout node factory under a named type (n0.v_2). */
package node;

public interface NodeFactory {
}
