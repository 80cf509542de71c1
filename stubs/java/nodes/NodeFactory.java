/* Stands in for the layout node factory under a second named type (n0.v_2). */
package nodes;

public interface NodeFactory {
}
