package android.support.v4.util;

/**
 * Stand-in for the old support library's LongSparseArray, which Transitions Everywhere 1.x calls
 * (a jetified build points it at androidx.collection). It is androidx.collection's LongSparseArray
 * under the old name.
 */
public class LongSparseArray<E> extends androidx.collection.LongSparseArray<E> {
}
