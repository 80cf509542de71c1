/*
 * Stands in for a renamed mutable triple with a flag: first, second and third values and a flag
 * that the owner sets once it has done its one-time work.
 */
package common;

public final class StateHolder {
    public Object first;
    public Object second;
    public Object third;
    public boolean flag;

    public StateHolder(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
