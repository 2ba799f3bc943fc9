/*
 * Behaves like MediaSessionDisposer: on availability from the TokenSource, passes the holder's
 * value to android.support.v4.media.session.b_2.a and clears the reference.
 */
package mediasession;

import contract.Releasable;
import provider.TokenHolder;
import provider.TokenSource;

import java.util.concurrent.atomic.AtomicReference;

public class MediaSessionReleaser implements Releasable {

    public final TokenSource source;
    public final AtomicReference token;

    public MediaSessionReleaser(TokenSource source) {
        this.source = source;
        this.token = new AtomicReference<>();

        source.onAvailable(this::release);
    }

    /**
     * Private, so it is reached only through the callback registered in the constructor.
     */
    private void release(TokenHolder token) {
        android.support.v4.media.session.b_2.a(token.get());
        this.token.set(null);
    }
}
