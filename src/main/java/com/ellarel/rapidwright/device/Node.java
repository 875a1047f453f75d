/*
 * Resolves a tile wire to its node and lists the node's wires. A node keeps its anchor wire and an
 * int array template from the device info. getNode finds the node index and position for a wire,
 * and getAllWiresInNode walks the template from the anchor's tile.
 */
package com.ellarel.rapidwright.device;

import java.util.ArrayList;
import java.util.List;

/**
 * A node: the wires of several tiles that are joined into one conductor, named by its anchor wire.
 */
public class Node {

    private final Wire anchor;
    private final int[] template;

    private Node(Wire anchor, int[] template) {
        this.anchor = anchor;
        this.template = template;
    }

    /**
     * Gets the node of a wire, from the tile's node entries or else from the device's wire to node cache.
     * @param tile The tile of the wire.
     * @param wireIndex The index of the wire in the tile.
     * @return The node, or null if the wire is in no node.
     */
    public static Node getNode(Tile tile, int wireIndex) {
        Device device = tile.getDevice();
        l info = tile.a();
        int nodeIdx;
        int pos;
        // The tile's own entries are used only when present and positive; tile.a() stays null
        // until Tile.getWireCount has run for that tile, so before then every lookup takes the
        // cache path.
        if (info != null && info.a(wireIndex) > 0) {
            nodeIdx = info.a(wireIndex);
            pos = info.b(wireIndex);
        } else {
            int[] cached = device.getWireToNodeCache().get(tile);
            int v = cached == null ? 0 : cached[wireIndex];
            if (v == 0) return null;
            // A cache value packs the node index above an 11-bit position: 10243 is (5 << 11) | 3,
            // so node 5, position 3; a value of 0 means no node.
            nodeIdx = v >>> 11;
            pos = v & 0x7FF;
        }
        int[] template = device.getDeviceInfo().a_6(nodeIdx);
        return new Node(device.getDeviceInfo().b(tile, template, pos), template);
    }

    /** @return The tile of the anchor wire. */
    public Tile getTile() {
        return anchor.getTile();
    }

    /** @return The name of the anchor wire. */
    public String getWireName() {
        return anchor.getWireName();
    }

    /** @return The wires of the node that lie on the grid. */
    public List<Wire> getAllWiresInNode() {
        List<Wire> wires = new ArrayList<>();
        f info = anchor.getTile().getDevice().getDeviceInfo();
        for (int i = 0; i < template.length; i++) {
            Wire w = info.a_7(anchor.getTile(), template, i);
            // Wires whose tile is null are dropped, so the list can be shorter than the template.
            if (w.getTile() != null) wires.add(w);
        }
        return wires;
    }

    @Override
    public String toString() {
        return anchor.toString();
    }
}
