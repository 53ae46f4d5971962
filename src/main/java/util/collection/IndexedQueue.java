package util.collection;

/**
 * Indexed Queue interface for adding and removing items from queue.
 */
public interface IndexedQueue<T> extends SimpleQueue<T> {

    int nextIndex(int index);
}
