/* Stands in for Compose's Composer under a renamed package; runtime.ProfileSession is the composer the code casts to. */
package session;

public interface ProfileSession {
}
