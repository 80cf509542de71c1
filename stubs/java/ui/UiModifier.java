/* Stands in for the Modifier under its named type: then(other) chains modifiers. Every modifier
 * of this stand-in is a P.j_2, which implements it. */
package ui;

public interface UiModifier extends P.m_2 {
    UiModifier then(P.m_2 other);
}
