/* Stands in for Compose's Composer under a renamed package (the type SessionStepAction, a restart
 * block, receives it as); the composer object D.q_2 implements it. */
package session;

public interface ProfileSession {
}
