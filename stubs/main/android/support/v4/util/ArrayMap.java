package android.support.v4.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Collection;

/**
 * Stand-in for the old support library's ArrayMap, which Transitions Everywhere 1.x uses for its
 * transition values and caches (a jetified build points it at androidx.collection). A
 * SimpleArrayMap that is also a java.util.Map; the key, value and entry views read the map live.
 */
public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {

    private final Map<K, V> views = new AbstractMap<K, V>() {
        @Override
        public Set<Entry<K, V>> entrySet() {
            return new AbstractSet<Entry<K, V>>() {
                @Override
                public int size() {
                    return ArrayMap.this.size();
                }

                @Override
                public Iterator<Entry<K, V>> iterator() {
                    return new Iterator<Entry<K, V>>() {
                        private int next;

                        @Override
                        public boolean hasNext() {
                            return next < ArrayMap.this.size();
                        }

                        @Override
                        public Entry<K, V> next() {
                            if (!hasNext()) {
                                throw new NoSuchElementException();
                            }
                            final int index = next++;
                            return new SimpleEntry<K, V>(keyAt(index), valueAt(index)) {
                                @Override
                                public V setValue(V value) {
                                    setValueAt(index, value);
                                    return super.setValue(value);
                                }
                            };
                        }

                        @Override
                        public void remove() {
                            removeAt(--next);
                        }
                    };
                }
            };
        }
    };

    public ArrayMap() {
    }

    public ArrayMap(SimpleArrayMap<K, V> map) {
        super(map);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Set<K> keySet() {
        return views.keySet();
    }

    @Override
    public Collection<V> values() {
        return views.values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return views.entrySet();
    }
}
