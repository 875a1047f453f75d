/*
 * Groups every tile of a device by the name left after a trailing _X#Y# suffix is dropped, then
 * turns the per-row lists into arrays for look-up by root and row.
 */
package com.ellarel.rapidwright.device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds look-up tables over the tiles of a device.
 */
public class DeviceTools {

    /**
     * Groups the tiles by root name, the tile name less its {@code _X#Y#} suffix.
     * @param device The device.
     * @return For each root name, one array per grid row of that root's tiles from left to right.
     */
    public static Map<String, Tile[][]> createTileByRootNameCache(Device device) {
        Map<String, List<List<Tile>>> lists = new HashMap<>();
        for (Tile[] row : device.getTiles()) {
            for (Tile t : row) {
                // CLBLM_L_X2Y0 becomes CLBLM_L; a name without the suffix stays whole as its own
                // root.
                String root = t.getName().replaceFirst("_X\\d+Y\\d+$", "");
                List<List<Tile>> rows = lists.computeIfAbsent(root, k -> {
                    List<List<Tile>> empty = new ArrayList<>();
                    // One list is made for each grid row up front, so the add below can index by
                    // row directly; rows with no tiles of this root end up as empty arrays, not
                    // null.
                    for (int r = 0; r < device.getRows(); r++) empty.add(new ArrayList<>());
                    return empty;
                });
                rows.get(t.getRow()).add(t);
            }
        }
        Map<String, Tile[][]> cache = new HashMap<>();
        lists.forEach((root, rows) -> {
            Tile[][] grid = new Tile[rows.size()][];
            for (int r = 0; r < grid.length; r++) {
                grid[r] = rows.get(r).toArray(new Tile[0]);
            }
            cache.put(root, grid);
        });
        return cache;
    }
}
