/*
 * Parses a PIP name into its tile, start wire, end wire and direction, and checks both wires
 * against the tile; an unknown tile or wire throws a RuntimeException, so a built PIP always names
 * wires of its tile.
 */
package com.ellarel.rapidwright.device;

/**
 * A programmable interconnect point: a switch between two wires of a tile.
 */
public class PIP {

    private final Tile tile;
    private final String startWireName;
    private final String endWireName;
    private final boolean bidirectional;
    private final String name;

    /**
     * Parses a PIP of the form {@code TILE/TYPE.START->>END}, or {@code <<->>} when bidirectional.
     * @param pipName The PIP name.
     * @param device The device of the tile.
     */
    public PIP(String pipName, Device device) {
        name = pipName;
        int slash = pipName.indexOf('/');
        tile = slash < 0 ? null : device.getTile(pipName.substring(0, slash));
        if (tile == null) {
            throw new RuntimeException("ERROR: Unknown tile in PIP " + pipName);
        }
        // Takes everything after the first dot past the slash, so T/TY.A->>B gives A->>B; with no
        // dot there, indexOf gives -1 and the whole name is used, so the start wire keeps the tile
        // prefix.
        String wires = pipName.substring(pipName.indexOf('.', slash) + 1);
        // The bidirectional check comes first because <<->> contains ->>, and splitting on ->>
        // alone would leave A<< as the start wire.
        bidirectional = wires.contains("<<->>");
        String[] ends = wires.split(bidirectional ? "<<->>" : "->>", 2);
        if (ends.length < 2 || tile.getWireIndex(ends[0]) == null || tile.getWireIndex(ends[1]) == null) {
            throw new RuntimeException("ERROR: Unknown wire in PIP " + pipName);
        }
        startWireName = ends[0];
        endWireName = ends[1];
    }

    /** @return The tile of the PIP. */
    public Tile getTile() {
        return tile;
    }

    /** @return The name of the start wire. */
    public String getStartWireName() {
        return startWireName;
    }

    /** @return The name of the end wire. */
    public String getEndWireName() {
        return endWireName;
    }

    /** @return True if the PIP conducts both ways. */
    public boolean isBidirectional() {
        return bidirectional;
    }

    @Override
    public String toString() {
        return name;
    }
}
