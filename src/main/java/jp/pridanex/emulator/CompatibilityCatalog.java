/*
 * Holds compatibility-catalog state for one caller while sharing one AtomicFileStore per cache
 * file across all instances. Each instance registers a weak reference in the shared store.
 * notifyListeners posts a DispatchRunnable3 to the main thread for every live instance that is
 * still open. readBounded caps response bodies.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Community compatibility catalog backed by an on-disk cache shared between instances. */
public final class CompatibilityCatalog implements AutoCloseable {
  public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

  /**
   * Keyed by absolute path, so every instance built for the same file gets one store; access is
   * guarded by synchronizing on the map.
   */
  public static final HashMap<String, AtomicFileStore> CACHES = new HashMap<>();

  public volatile boolean closed;
  public volatile ActionRunner loadTask;
  public final Handler mainHandler;
  public final NoticeCatalogLoader client;
  public final AtomicFileStore shared;

  public CompatibilityCatalog(Context context) {
    NoticeCatalogLoader load = new NoticeCatalogLoader(3);
    this.mainHandler = new Handler(Looper.getMainLooper());
    this.client = load;
    File name = new File(
        context.getApplicationContext().getNoBackupFilesDir(),
        "community-compatibility/catalog-v1.json");
    synchronized (CACHES) {
      shared = CACHES.computeIfAbsent(name.getAbsolutePath(), ignored -> new AtomicFileStore(name));
    }
    synchronized (shared) {
      // Weak references let an instance that is never closed still be collected. close does not
      // deregister, so a closed instance stays listed until collected, and the closed check skips
      // it.
      shared.entries.add(new WeakReference<>(this));
    }
  }

  public static void notifyListeners(AtomicFileStore state) {
    synchronized (state) {
      // Pruning happens under the store's lock, the same lock instances take when they register.
      state.entries.removeIf(reference -> ((WeakReference) reference).get() == null);
      for (WeakReference<CompatibilityCatalog> listener : (java.util.List<WeakReference<CompatibilityCatalog>>) state.entries) {
        CompatibilityCatalog target = listener.get();
        if (target != null && !target.closed) {
          target.mainHandler.post(new DispatchRunnable3(9, listener));
        }
      }
    }
  }

  public static byte[] readBounded(InputStream input, int size) throws IOException {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] chunk = new byte[8192];
    int read;
    while ((read = input.read(chunk)) != -1) {
      // Comparing against size - read instead of size() + read keeps the check from overflowing
      // int. With a limit of 100, 96 bytes buffered and 8 bytes read, 96 > 92 and the read fails.
      if (output.size() > size - read) {
        throw new IOException("Compatibility response is too large");
      }
      output.write(chunk, 0, read);
    }
    return output.toByteArray();
  }

  @Override
  public void close() {
    // Being volatile, this flag is seen without locking by threads running notifyListeners, which
    // then stop posting to this instance.
    closed = true;
    loadTask = null;
  }

}
