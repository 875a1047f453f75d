/*
 * Static readers that decode sections of a Kryo device stream into f, l, j and m objects, plus two
 * helpers that turn reference-string indexes into tile and site names. Each reader consumes
 * exactly its own section, so the readers must be called in the section order of the file. a_6
 * must run before the tile-type reader, which looks up site types by index in its result.
 */
package com.ellarel.rapidwright.device;

import com.ellarel.rapidwright.util.FileTools;
import com.esotericsoftware.kryo.io.Input;

/**
 * Reads the pieces of the device file that {@link Device} hands on.
 */
public class c {

    /**
     * Reads the node templates: an int count, then each template as an int count and its entries.
     * @return The node templates.
     */
    static f a_5(Input in) {
        int[][] templates = new int[in.readInt()][];
        for (int i = 0; i < templates.length; i++) {
            templates[i] = in.readInts(in.readInt());
        }
        return new f(templates);
    }

    /**
     * Reads the node entries of each tile in grid order: an int tile count, then for each tile an
     * int wire count (0 for none) followed by that many node indexes and that many positions.
     * @return The node entries by tile id, null where a tile has none.
     */
    static l[] a(Input in) {
        l[] infos = new l[in.readInt()];
        for (int i = 0; i < infos.length; i++) {
            int count = in.readInt();
            // A zero count leaves the slot null, so callers must check for null before asking a
            // tile's entries for a wire's node.
            if (count == 0) continue;
            // Both arrays are read with the same count, which keeps them parallel by wire index.
            infos[i] = new l(in.readInts(count), in.readInts(count));
        }
        return infos;
    }

    /**
     * Reads the site types: an int count, then for each its enum name (null for a null entry, with
     * nothing after it), its pin names and its BEL names.
     * @return The site types.
     */
    static j[] a_6(Input in) {
        j[] types = new j[in.readInt()];
        for (int i = 0; i < types.length; i++) {
            String name = in.readString();
            // A null name ends this entry, so the slot stays null and reading moves straight on to
            // the next type.
            if (name == null) continue;
            types[i] = new j(name, FileTools.readStringArray(in), FileTools.readStringArray(in));
        }
        return types;
    }

    /**
     * Reads the tile types: an int count, then for each its enum name, an int count and the indexes
     * of the site types of its sites, and its wire names.
     * @return The tile types.
     */
    static m[] a(Input in, j[] siteTypes) {
        m[] types = new m[in.readInt()];
        for (int i = 0; i < types.length; i++) {
            // An unknown site type name only gives a null enum in j, but valueOf throws
            // IllegalArgumentException for an unknown tile type name.
            TileTypeEnum type = TileTypeEnum.valueOf(in.readString());
            int[] indexes = in.readInts(in.readInt());
            j[] sites = new j[indexes.length];
            for (int k = 0; k < indexes.length; k++) {
                // Tile types share the j instances of the site-type array, and an index that
                // points to a null entry gives a null site type.
                sites[k] = siteTypes[indexes[k]];
            }
            types[i] = new m(type, sites, FileTools.readStringArray(in));
        }
        return types;
    }

    /**
     * Names a tile from its second header word, an index into the reference strings.
     */
    static void a(int prohibitBits, Tile tile, String[] referenceStrings, int nameIndex) {
        tile.a(referenceStrings[nameIndex]);
    }

    /**
     * Builds a site name from a prefix index and a location packed as x in the high and y in the
     * low 16 bits.
     * @return The site name.
     */
    static String a(String[] referenceStrings, int prefixIndex, int xy) {
        // For prefix "SLICE" and xy = (1 << 16) | 0 this gives "SLICE_X1Y0"; >>> keeps x unsigned,
        // so both coordinates range over 0..65535.
        return referenceStrings[prefixIndex] + "_X" + (xy >>> 16) + "Y" + (xy & 0xFFFF);
    }
}
