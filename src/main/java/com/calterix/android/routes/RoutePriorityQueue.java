package com.calterix.android.routes;

import java.util.ArrayList;

/**
 * This class represents a priority queue for {@link RouteVertex} objects.
 */
class RoutePriorityQueue {

    /**
     * Private list of queue Items.
     */
    private ArrayList<RouteVertex> items;

    /**
     * Compares and sorts the queue's routing nodes.
     */
    private final RouteVertexComparator comparator;

    /**
     * Constructor
     */
    public RoutePriorityQueue() {
        super();

        // Items form a binary min-heap in array order. The children of index p sit at 2p+1 and
        // 2p+2, and its parent at (p-1)/2; for example, index 5 has parent 2. Index 0 holds the
        // item the comparator ranks lowest.
        this.items = new ArrayList<RouteVertex>();
        this.comparator = new RouteVertexComparator();
    }

    /**
     * Swaps the position of two routing nodes in the queue.
     * @param i The first routing node's position.
     * @param j The second routing node's position.
     */
    protected void switchElement(final int i, final int j) {
        final RouteVertex temp = items.get(i);
        items.set(i, items.get(j));
        items.set(j, temp);
    }

    /**
     * Compares 2 routing nodes.
     * @param i The first routing node's position.
     * @param j The second routing node's position.
     * @return Returns the comparator's result for the two routing nodes.
     */
    protected int onCompare(final int i, final int j) {
        return comparator.compare(items.get(i), items.get(j));
    }

    /**
     * Adds a new object to the queue, sorts it and returns its position.
     * @param obj The object to be added.
     * @return Returns the position of the RoutingNode inside the queue.
     */
    public int push(final RouteVertex obj) {
        int p = this.items.size();
        this.items.add(obj);
        int p2;
        while (p != 0) {
            p2 = (p - 1) / 2;
            // Stops on ties, so an item equal to its parent stays below it.
            if (onCompare(p, p2) >= 0) break;
            switchElement(p, p2);
            p = p2;
        }
        // The returned index is valid only until the next push, pop or update moves items.
        return p;
    }

    /**
     * Returns the position of the object specified by the given parameter.
     * @param obj The object the index should be returned for.
     * @return Returns the index of the input object.
     */
    public int indexOf(final RouteVertex obj) {
        // Linear scan using equals; returns -1 when the vertex is absent.
        return this.items.indexOf(obj);
    }

    /**
     * Pops the object with the cheapest costs off the queue.
     * @return Returns the "cheapest" object.
     */
    public RouteVertex pop() {
        // Throws IndexOutOfBoundsException on an empty queue, so check size or Peek first.
        final RouteVertex result = this.items.get(0);
        int p = 0, p1, p2, pn;
        // The last item moves to the root and sinks. With a single item the list just becomes
        // empty and the loop ends at once.
        this.items.set(0, this.items.get(items.size() - 1));
        this.items.remove(items.size() - 1);
        while(true) {
            pn = p;
            p1 = 2 * p + 1;
            p2 = 2 * p + 2;
            // Testing the right child against the already chosen left one picks the smaller of the
            // two children, which keeps heap order after the swap.
            if (this.items.size() > p1 && onCompare(p, p1) > 0) p = p1;
            if (this.items.size() > p2 && onCompare(p, p2) > 0) p = p2;
            if(p == pn) break;
            switchElement(p, pn);
        }
        return result;
    }

    /**
     * Reorders the object contained on the position specified by the given
     * index, thus restoring the order of the queue.
     * @param i The position of the object to be reordered.
     */
    public void update(final int i) {
        // i must be a valid index, such as a non-negative indexOf result; -1 would make the parent
        // lookup throw.
        int p = i, pn, p1, p2;
        while (p != 0) {
            pn = (p - 1) / 2;
            if (onCompare(p, pn) >= 0) break;
            switchElement(p, pn);
            p = pn;
        }
        // If the item rose, the subtree below its old place is already in order, so sinking is
        // skipped.
        if (p < i) return;
        while (true) {
            pn = p;
            p1 = 2 * p + 1;
            p2 = 2 * p + 2;
            if (this.items.size() > p1 && onCompare(p, p1) > 0) p = p1;
            if (this.items.size() > p2 && onCompare(p, p2) > 0) p = p2;
            if (p == pn) break;
            switchElement(p, pn);
        }
    }

    /**
     * Returns the currently first object in the queue without removing it.
     * @return If the queue is not empty the first item, otherwise null.
     */
    public RouteVertex Peek() {
        // Unlike pop, this returns null on an empty queue instead of throwing.
        return this.items.size() > 0 ? this.items.get(0) : null;
    }

    /**
     * Returns true if the input object is contained within the queue.
     * @param access The object to be searched for.
     * @return True if the queue contains the input object.
     */
    public boolean Contains(final RouteVertex access) {
        return this.items.contains(access);
    }

    /**
     * Returns the absolute number of items contained within this queue.
     * @return The number of items contained within this queue.
     */
    public int size() {
        return this.items.size();
    }

    /**
     * Clears the queue and removes all items.
     */
    public void Clear() {
        this.items.clear();
    }
}
