/*
 * Four screen directions, Up, Down, Left and Right, with no behavior.
 */
package app.animation;

public enum Direction {
    Up,
    Down,
    Left,
    Right
}
