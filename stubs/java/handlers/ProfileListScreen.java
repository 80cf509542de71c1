/* Stands in for a renamed library screen that shows the task's session, or none (null). */
package handlers;

public interface ProfileListScreen {
    void bindSession(tree.ZipEntryInfo session);
}
