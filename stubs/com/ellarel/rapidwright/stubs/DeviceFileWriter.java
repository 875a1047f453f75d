/*
 * Stand-in for the maker's device files, which can't be had here. It writes a small made-up device
 * of the given size in the format that Device.readDevice reads, to <RW_PATH>/data/devices/.
 */
package com.ellarel.rapidwright.stubs;

import com.ellarel.rapidwright.device.Device;
import com.ellarel.rapidwright.device.Part;
import com.ellarel.rapidwright.device.PartNameTools;
import com.ellarel.rapidwright.device.Series;
import com.ellarel.rapidwright.util.FileTools;
import com.esotericsoftware.kryo.io.Output;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a made-up device: NULL tiles in the first and last columns, inner columns of INT,
 * CLBLM_L, LIOB33 and BRAM_L; nodes from each INT tile to the INT tile above and to the CLBLM_L
 * tile on its right; a grid of clock regions, SLRs split by rows and one package.
 */
public class DeviceFileWriter {

    private static final String[] TILE_TYPES = {"INT", "CLBLM_L", "LIOB33", "BRAM_L", "NULL"};
    private static final String[][] TILE_WIRES = {
            {"NN1BEG0", "NN1END0", "LOGIC_OUTS0", "IMUX0", "VCC_WIRE"},
            {"CLBLM_L_AQ", "CLBLM_L_A1"},
            {"IOB_I0", "IOB_O0"},
            {"BRAM_DO0"},
            {}};
    private static final int[][] TILE_SITE_TYPES = {{}, {0, 1}, {2, 2}, {}, {}};
    private static final String[] SITE_TYPES = {"SLICEL", "SLICEM", "IOB33"};
    private static final String[][] SITE_PINS = {{"A1", "A2", "AQ"}, {"A1", "A2", "AQ", "WE"}, {"I", "O"}};
    private static final String[][] SITE_BELS = {{"A6LUT", "AFF"}, {"A6LUT", "AFF"}, {"PAD", "INBUF_EN"}};
    private static final int INT = 0, CLBLM_L = 1, LIOB33 = 2, NULL = 4;
    private static final int CLOCK_REGION_COLUMNS = 2;

    /**
     * Writes a device file: {@code partName [rows columns [slrCount]]}.
     * @param args The part name, then optionally the size.
     */
    public static void main(String[] args) {
        int rows = args.length > 2 ? Integer.parseInt(args[1]) : 100;
        int columns = args.length > 2 ? Integer.parseInt(args[2]) : 12;
        int slrCount = args.length > 3 ? Integer.parseInt(args[3]) : 1;
        System.out.println("Wrote " + write(args[0], rows, columns, slrCount));
    }

    private static int type(int column, int columns) {
        return column == 0 || column == columns - 1 ? NULL : (column - 1) % 4;
    }

    private static int entry(int rowOffset, int columnOffset, int wire) {
        return (rowOffset & 0xFF) << 24 | (columnOffset & 0xFF) << 16 | wire;
    }

    private static void writeStrings(Output out, String[] strings) {
        out.writeInt(strings.length);
        for (String s : strings) out.writeString(s);
    }

    /**
     * Writes the device file of a part under the data root.
     * @param partName The part; its device names the file and its package the one package.
     * @param rows The tile rows.
     * @param columns The tile columns, at least 2.
     * @param slrCount The SLRs, at most the clock region rows.
     * @return The file written.
     */
    public static File write(String partName, int rows, int columns, int slrCount) {
        Part part = PartNameTools.getPart(partName);
        Series series = PartNameTools.getSeriesFromFamilyType(part.getFamily());
        File file = new File(FileTools.getRapidWrightPath(), FileTools.getDeviceResourceName(part));
        file.getParentFile().mkdirs();
        int crHeight = series == Series.Series7 ? 50 : 60;
        int crRows = Math.max(1, rows / crHeight);
        int crRowsPerSlr = crRows / slrCount;
        int master = slrCount / 2;

        List<String> refs = new ArrayList<>(List.of(TILE_TYPES));
        refs.add("SLICE");
        refs.add("IOB");
        int firstTileName = refs.size();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                refs.add(TILE_TYPES[type(c, columns)] + "_X" + c + "Y" + (rows - 1 - r));
            }
        }

        try (Output out = FileTools.getKryoZstdOutputStream(file.getPath())) {
            out.writeString(Device.DEVICE_FILE_VERSION);
            out.writeString(partName);
            out.writeInt(rows);
            out.writeInt(columns);
            out.writeBoolean(true);

            int[][] templates = {{}, {entry(0, 0, 0), entry(-1, 0, 1)}, {entry(0, 0, 2), entry(0, 1, 0)}};
            out.writeInt(templates.length);
            for (int[] t : templates) {
                out.writeInt(t.length);
                out.writeInts(t, 0, t.length);
            }
            out.writeInt(rows * columns);
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    if (type(c, columns) != INT) {
                        out.writeInt(0);
                        continue;
                    }
                    int[] nodes = {1, 0, type(c + 1, columns) == CLBLM_L ? 2 : 0, 0, 0};
                    out.writeInt(nodes.length);
                    out.writeInts(nodes, 0, nodes.length);
                    out.writeInts(new int[nodes.length], 0, nodes.length);
                }
            }
            out.writeInt(SITE_TYPES.length);
            for (int i = 0; i < SITE_TYPES.length; i++) {
                out.writeString(SITE_TYPES[i]);
                writeStrings(out, SITE_PINS[i]);
                writeStrings(out, SITE_BELS[i]);
            }
            out.writeInt(TILE_TYPES.length);
            for (int i = 0; i < TILE_TYPES.length; i++) {
                out.writeString(TILE_TYPES[i]);
                out.writeInt(TILE_SITE_TYPES[i].length);
                out.writeInts(TILE_SITE_TYPES[i], 0, TILE_SITE_TYPES[i].length);
                writeStrings(out, TILE_WIRES[i]);
            }
            writeStrings(out, refs.toArray(new String[0]));

            for (int r = 0; r < rows; r++) {
                int crRow = Math.min(crRows - 1, (rows - 1 - r) / crHeight);
                int slr = Math.min(slrCount - 1, crRow / crRowsPerSlr);
                for (int c = 0; c < columns; c++) {
                    int type = type(c, columns);
                    out.writeInt(0x80000000);
                    out.writeInt(type);
                    out.writeInt(0x80000000 | firstTileName + r * columns + c);
                    int crId = type == NULL ? 0 : 1 << 30 | crRow << 8 | c * CLOCK_REGION_COLUMNS / columns;
                    out.writeInt(1 << 29 | slr << 16 | crId);
                }
            }

            List<String> iobSites = new ArrayList<>();
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    int type = type(c, columns);
                    for (int i = 0; i < TILE_SITE_TYPES[type].length; i++) {
                        int x = type == LIOB33 ? c / 4 : 2 * (c / 4) + i;
                        int y = type == LIOB33 ? 2 * (rows - 1 - r) + i : rows - 1 - r;
                        String prefix = type == LIOB33 ? "IOB" : "SLICE";
                        out.writeInt(refs.indexOf(prefix));
                        out.writeInt(x << 16 | y);
                        out.writeInt(0);
                        if (type == LIOB33) iobSites.add(prefix + "_X" + x + "Y" + y);
                    }
                }
            }

            out.writeInt(crRows);
            out.writeInt(CLOCK_REGION_COLUMNS);
            for (int cr = 0; cr < crRows; cr++) {
                int bottom = rows - 1 - cr * crHeight;
                int top = cr == crRows - 1 ? 0 : bottom - crHeight + 1;
                for (int cc = 0; cc < CLOCK_REGION_COLUMNS; cc++) {
                    int left = cc * columns / CLOCK_REGION_COLUMNS;
                    int right = (cc + 1) * columns / CLOCK_REGION_COLUMNS - 1;
                    out.writeInt(top * columns + left);
                    out.writeInt(bottom * columns + right);
                }
            }

            out.writeInt(slrCount);
            for (int s = 0; s < slrCount; s++) {
                int bottom = rows - 1 - s * crRowsPerSlr * crHeight;
                int top = s == slrCount - 1 ? 0 : bottom - crRowsPerSlr * crHeight + 1;
                out.writeInt(bottom * columns);
                out.writeInt(top * columns + columns - 1);
                out.writeInt(s == master ? 1 : 0);
                out.writeInt((s - master + slrCount) % slrCount);
            }

            String[] pins = new String[iobSites.size() + 1];
            for (int i = 0; i < iobSites.size(); i++) pins[i] = "P" + (i + 1);
            pins[iobSites.size()] = "GND";
            out.writeInt(1);
            out.writeString(part.getPkg());
            out.writeInt(pins.length);
            writeStrings(out, pins);
            out.writeInt(pins.length);
            for (int i = 0; i < pins.length; i++) {
                boolean io = i < iobSites.size();
                out.writeString(pins[i]);
                out.writeString(io ? iobSites.get(i) : "0");
                if (io) out.writeString("PAD");
                out.writeString(io ? "IO" : "GND");
                out.writeString("NA");
                out.writeString("NA");
                out.writeInt(0);
                out.writeInt(io ? 34 : -1);
                out.writeInt(-1);
            }
            out.writeInt(iobSites.size());
            for (int i = 0; i < iobSites.size(); i++) out.writeString(pins[i]);
            out.writeInt(1);
            out.writeString("34");
            out.writeString("HR");
            out.writeInt(34);
            out.writeInt(iobSites.size());
            for (int i = 0; i < iobSites.size(); i++) out.writeString(pins[i]);
            out.writeInt(0);
        }
        return file;
    }
}
