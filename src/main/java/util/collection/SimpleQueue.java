package util.collection;

/**
 * A Simple Queue interface for adding and removing items from queue.
 */
public interface SimpleQueue<T> {

    /**
     * Offer a new item to the queue.
     */
    boolean offer(T item);

    /**
     * Poll data from queue.
     */
    T poll();

    /**
     * Check if this queue is empty
     */
    boolean isEmpty();

    /**
     * Clears this queue.
     */
    void clear();
}
