/*
 * Resolves node wires between tiles. a_7 goes from a node's anchor tile to any of its entries, and
 * b goes back from the tile that holds an entry to the anchor. Both share one private step that
 * adds the offsets to the tile's row and column.
 */
package com.ellarel.rapidwright.device;

/**
 * The node templates of a device. Each entry of a template packs one wire of the node relative to
 * the node's anchor, entry 0: the signed row offset in bits 31:24, the signed column offset in
 * bits 23:16 and the wire index in bits 15:0. Template 0 is empty: node index 0 means "no node".
 */
public class f {

    private final int[][] templates;

    f(int[][] templates) {
        this.templates = templates;
    }

    /** @return All node templates. */
    public int[][] a() {
        return templates;
    }

    /** @return The node template at that index. */
    public int[] a_6(int index) {
        return templates[index];
    }

    /**
     * Finds the anchor wire of a node from the tile that holds one of its entries.
     * @return The anchor wire, with a null tile where it falls off the grid.
     */
    public Wire b(Tile tile, int[] node, int pos) {
        // Negating both offsets undoes a_7. For entry 0x01FF0003 (row +1, column (byte)0xFF = -1),
        // a tile at row 11, column 4 leads back to the anchor at row 10, column 5, and the wire
        // index is taken from node[0].
        return a(tile, -(node[pos] >> 24), -(byte) (node[pos] >>> 16), node[0]);
    }

    /**
     * Places an entry of a node from the anchor's tile.
     * @return The wire of the entry, with a null tile where it falls off the grid.
     */
    public Wire a_7(Tile anchor, int[] node, int j) {
        // The arithmetic shift keeps the sign of the row offset, and the byte cast sign-extends
        // bits 23:16, so both offsets range over -128..127.
        return a(anchor, node[j] >> 24, (byte) (node[j] >>> 16), node[j]);
    }

    private static Wire a(Tile tile, int rowOffset, int columnOffset, int entry) {
        Tile t = tile == null ? null
                : tile.getDevice().getTile(tile.getRow() + rowOffset, tile.getColumn() + columnOffset);
        return new Wire(t, entry & 0xFFFF);
    }
}
