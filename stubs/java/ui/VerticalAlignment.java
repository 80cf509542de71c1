/* Stands in for Alignment.Vertical under its named type (P.d_2). */
package ui;

public interface VerticalAlignment {
}
