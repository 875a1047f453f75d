/*
 * Loads a part and prints look-ups of a tile, a site, a clock region, a package pin and a node. It
 * then fills a CLBLM_L block with empty frames, writes one bit for a tile and reads it back. The
 * look-ups use fixed names, so the chosen part must hold those tiles, sites and pins.
 */
package com.ellarel.rapidwright.example;

import com.ellarel.rapidwright.bitstream.BitLocation;
import com.ellarel.rapidwright.bitstream.Block;
import com.ellarel.rapidwright.bitstream.BlockSubType;
import com.ellarel.rapidwright.bitstream.Frame;
import com.ellarel.rapidwright.device.Device;
import com.ellarel.rapidwright.device.Node;
import com.ellarel.rapidwright.device.Site;
import com.ellarel.rapidwright.device.Tile;

import java.util.Arrays;

/**
 * Loads a device and prints a few look-ups, then writes one bit of a block and reads it back.
 */
public class DeviceExample {

    /**
     * Runs the example.
     * @param args The part name, by default the PYNQ Z1 part.
     */
    public static void main(String[] args) {
        Device device = Device.getDevice(args.length > 0 ? args[0] : Device.PYNQ_Z1);
        System.out.println("Device " + device + ": " + device.getRows() + "x" + device.getColumns() + " tiles, "
                + device.getFamilyType() + ", " + device.getSeries());

        // The tile is used below without a check, both for printing and for the bit write, so this
        // name must exist in the chosen part or the next statement throws a NullPointerException.
        Tile tile = device.getTile("CLBLM_L_X2Y0");
        System.out.println("Tile " + tile + " at row " + tile.getRow() + ", column " + tile.getColumn()
                + ": " + tile.getTileTypeEnum() + " " + Arrays.toString(tile.getSites()));
        Site site = device.getSite("SLICE_X1Y0");
        System.out.println("Site " + site + ": " + site.getSiteTypeEnum() + " in " + site.getTile());
        System.out.println("Clock region of " + tile + ": " + device.getClockRegionFromTile(tile)
                + ", master SLR: " + device.getMasterSLR());
        System.out.println("Package " + device.getActivePackage() + ", pin P1 on site "
                + device.getSiteFromPackagePin("P1"));
        Node node = device.getNode("INT_X1Y1/NN1END0");
        System.out.println("Node of INT_X1Y1/NN1END0: " + node + " " + node.getAllWiresInNode());

        Block block = new Block(0);
        block.setSubType(BlockSubType.CLBLM_L);
        for (int i = 0; i < block.getFrameCount(); i++) {
            // Each frame address is the block address with the frame index OR'd into its low bits;
            // with block address 0 the frames get addresses 0, 1, 2 and so on.
            block.setFrame(i, new Frame(block.getSeries(), block.getAddress() | i));
        }
        // Frame 3 of the block, bit 17 counted from the bottom of the tile, not inverted.
        BitLocation loc = new BitLocation(3, 17, false);
        boolean changed = block.updateBit(loc, tile, 1);
        System.out.println("Bit " + loc + " of " + tile + " written (changed: " + changed + "), read back: "
                + block.getBit(loc, tile));
    }
}
