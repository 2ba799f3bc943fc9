package app.download;

import j$.util.DesugarCollections;

import java.util.Hashtable;
import java.util.Set;

public abstract class HashtableKeys {
    public static Set synchronizedKeySet(Hashtable hashtable) {
        return DesugarCollections.bridge_synchronizedSet(hashtable.keySet(), hashtable);
    }
}
