/* Stands in for EmojiCompat's named background thread factory under a renamed package. */
package emoji;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    private final String name;

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, name);
        t.setPriority(Thread.MIN_PRIORITY + 1);
        return t;
    }
}
