/* Stands in for EmojiCompat.MetadataRepoLoader under a renamed package: loads the emoji metadata
 * and reports to the callback. */
package emoji;

public interface PendingSaveTask {
    void initializeEmoji(callback.FailureWrapper callback);
}
