/* Stands in for a layout node setter under a named type (n0.d_2). */
package node;

public interface NodeSetter {
}
