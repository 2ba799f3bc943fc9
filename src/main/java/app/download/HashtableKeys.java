/*
 * Wraps a Hashtable's live key view so that each Set call is synchronized.
 */
package app.download;

import java.util.Collections;

import java.util.Hashtable;
import java.util.Set;

public abstract class HashtableKeys {
    public static Set synchronizedKeySet(Hashtable hashtable) {
        return Collections.synchronizedSet(hashtable.keySet());
    }
}
