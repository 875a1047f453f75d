/*
 * Holds a tile's grid position, name, device, type object and sites, set through package-private
 * setters. Wire names and indices come from the type object. Node entries are fetched lazily from
 * the device by the tile's unique address and then read by Node.getNode.
 */
package com.ellarel.rapidwright.device;

/**
 * A tile of the device grid.
 */
public class Tile {

    /**
     * One shared empty array, so getSites never returns null.
     */
    private static final Site[] EMPTY_SITES = new Site[0];

    private int row;
    private int column;
    private String name;
    private Device device;
    private m type;
    private Site[] sites = EMPTY_SITES;
    private l nodeInfo;

    void a(int row) {
        this.row = row;
    }

    void b(int column) {
        this.column = column;
    }

    void a(String name) {
        this.name = name;
    }

    void a(Device device) {
        this.device = device;
    }

    void a(m type) {
        this.type = type;
    }

    void a(Site[] sites) {
        this.sites = sites == null ? EMPTY_SITES : sites;
    }

    /** @return The tile type object. */
    public m a_6() {
        return type;
    }

    /** @return The node entries of the tile's wires, or null when it has none. */
    public l a() {
        return nodeInfo;
    }

    /** @return The name of the tile. */
    public String getName() {
        return name;
    }

    /** @return The row of the tile in the grid. */
    public int getRow() {
        return row;
    }

    /** @return The column of the tile in the grid. */
    public int getColumn() {
        return column;
    }

    /** @return The device of the tile. */
    public Device getDevice() {
        return device;
    }

    /** @return The type of the tile. */
    public TileTypeEnum getTileTypeEnum() {
        // Delegates to the type object, so a(m) must have run first.
        return type.a();
    }

    /** @return The sites of the tile, empty when it has none. */
    public Site[] getSites() {
        return sites;
    }

    /**
     * Gets the number of wires of this tile; the first call takes up the tile's node entries.
     * @return The wire count.
     */
    public int getWireCount() {
        if (nodeInfo == null) {
            // The fetch is indexed by getUniqueAddress, so row, column and device must be set
            // first; if the device's entry is null, the fetch is repeated on every call.
            nodeInfo = device.getNodeInfos()[getUniqueAddress()];
        }
        // The count is the length of type.b(), the same array that getWireName checks indexes
        // against.
        return type.b().length;
    }

    /**
     * Gets the index of a wire by name.
     * @param wireName The name of the wire.
     * @return The wire index, or null if the tile has no such wire.
     */
    public Integer getWireIndex(String wireName) {
        return type.a(wireName);
    }

    /**
     * Gets the name of a wire.
     * @param wireIndex The index of the wire.
     * @return The wire name, or null if the index is out of range.
     */
    public String getWireName(int wireIndex) {
        String[] names = type.b();
        return wireIndex >= 0 && wireIndex < names.length ? names[wireIndex] : null;
    }

    /** @return The id of the tile: row times columns plus column. */
    public int getUniqueAddress() {
        // With 100 columns, the tile at row 2, column 5 gets 205; ids stay unique as long as each
        // column is below the device's column count.
        return row * device.getColumns() + column;
    }

    /** @return The SLR of the tile, or null if the device file gave it none. */
    public SLR getSLR() {
        return device.getSLROfTile(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
