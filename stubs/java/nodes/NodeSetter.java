/* Stands in for a layout node setter under a second named type (n0.d_2). */
package nodes;

public interface NodeSetter {
}
