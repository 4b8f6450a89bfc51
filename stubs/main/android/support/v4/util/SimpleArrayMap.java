package android.support.v4.util;

/**
 * Stand-in for the old support library's SimpleArrayMap (com.android.support collections), which
 * Transitions Everywhere 1.x calls (a jetified build points it at androidx.collection). It is
 * androidx.collection's SimpleArrayMap under the old name.
 */
public class SimpleArrayMap<K, V> extends androidx.collection.SimpleArrayMap<K, V> {

    public SimpleArrayMap() {
    }

    public SimpleArrayMap(int capacity) {
        super(capacity);
    }

    public SimpleArrayMap(SimpleArrayMap<K, V> map) {
        super(map);
    }
}
