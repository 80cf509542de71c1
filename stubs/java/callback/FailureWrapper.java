/* Stands in for EmojiCompat.MetadataRepoLoaderCallback under a renamed package: told when the
 * emoji metadata has loaded or could not be. */
package callback;

public abstract class FailureWrapper {
    public abstract void onLoaded(Object metadataRepo);

    public abstract void onFailed(Throwable throwable);
}
