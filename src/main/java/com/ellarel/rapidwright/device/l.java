/*
 * Two parallel arrays that c.a reads with the same length, both indexed by wire. A wire index past
 * that length throws ArrayIndexOutOfBoundsException.
 */
package com.ellarel.rapidwright.device;

/**
 * The node entries of the wires of one tile.
 */
public class l {

    private final int[] nodes;
    private final int[] positions;

    l(int[] nodes, int[] positions) {
        this.nodes = nodes;
        this.positions = positions;
    }

    /** @return The node index of the wire, 0 when it has no entry. */
    public int a(int wireIndex) {
        // Node index 0 is f's empty template.
        return nodes[wireIndex];
    }

    /** @return The position of the wire in its node. */
    public int b(int wireIndex) {
        return positions[wireIndex];
    }
}
