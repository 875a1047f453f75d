/*
 * Pairs a tile with a wire index and gets the name from the tile only when asked. A null tile
 * stands for a wire that f placed outside the grid, and such a wire has no name.
 */
package com.ellarel.rapidwright.device;

/**
 * A wire of a tile.
 */
public class Wire {

    private final Tile tile;
    private final int wireIndex;

    /**
     * Creates the wire of a tile.
     * @param tile The tile, null where the wire falls outside the device.
     * @param wireIndex The index of the wire in its tile.
     */
    public Wire(Tile tile, int wireIndex) {
        this.tile = tile;
        this.wireIndex = wireIndex;
    }

    /** @return The tile of the wire. */
    public Tile getTile() {
        return tile;
    }

    /** @return The index of the wire in its tile. */
    public int getWireIndex() {
        return wireIndex;
    }

    /** @return The name of the wire, or null without a tile. */
    public String getWireName() {
        return tile == null ? null : tile.getWireName(wireIndex);
    }

    @Override
    public String toString() {
        // A null tile prints as "null/null", because string concatenation writes null as that
        // text.
        return tile + "/" + getWireName();
    }
}
