/*
 * When the TokenSource reports availability, passes the holder's value to
 * android.support.v4.media.session.b_2.a and then clears its own AtomicReference.
 */
package mediasession;

import contract.Releasable;
import provider.TokenHolder;
import provider.TokenSource;

import java.util.concurrent.atomic.AtomicReference;

public class MediaSessionDisposer implements Releasable {

    public final TokenSource source;
    public final AtomicReference token;

    public MediaSessionDisposer(TokenSource source) {
        this.source = source;
        this.token = new AtomicReference<>();

        // source and token are assigned before registering, so even an immediate callback sees
        // both.
        source.onAvailable(this::release);
    }

    /**
     * Public and final, so callers may also invoke it directly.
     */
    public final void release(TokenHolder token) {
        android.support.v4.media.session.b_2.a(token.get());
        this.token.set(null);
    }
}
