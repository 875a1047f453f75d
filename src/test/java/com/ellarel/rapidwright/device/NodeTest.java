/*
 * Tests wire, node and PIP look-ups on the device that DeviceTest also writes, and the
 * wire-to-node cache file. The cache is written when missing, read back when newer than the device
 * file, and rebuilt when stale, of another version or corrupt. The helpers compare caches by tile
 * name and force a reload from disk, because each load makes new Tile objects.
 */
package com.ellarel.rapidwright.device;

import com.ellarel.rapidwright.stubs.DeviceFileWriter;
import com.ellarel.rapidwright.util.FileTools;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.*;

class NodeTest {

    static Device device;

    @BeforeAll
    static void writeDevice() {
        DeviceFileWriter.write(DeviceTest.PART, 100, 12, 1);
        device = Device.getDevice(DeviceTest.PART);
    }

    @Test
    void wireLookUps() {
        Wire wire = device.getWire("INT_X1Y5/IMUX0");
        // IMUX0 is wire 3 of an INT tile; a wire name of another tile type, or a tile not in the
        // grid, gives null.
        assertEquals(3, wire.getWireIndex());
        assertEquals("INT_X1Y5/IMUX0", wire.toString());
        assertNull(device.getWire("INT_X1Y5/CLBLM_L_AQ"));
        assertNull(device.getWire("INT_X2Y5/IMUX0"));
    }

    @Test
    void nodesFromOwnEntriesAndFromTheCache() {
        Node own = device.getNode("INT_X1Y5/NN1BEG0");
        assertEquals("INT_X1Y5/NN1BEG0", own.toString());
        assertEquals("[INT_X1Y5/NN1BEG0, INT_X1Y6/NN1END0]", own.getAllWiresInNode().toString());
        // Looking up from the far wire finds the same node, which is named after its anchor wire
        // in INT_X1Y5.
        assertEquals(own.toString(), device.getNode("INT_X1Y6/NN1END0").toString());
        Node across = device.getNode("CLBLM_L_X2Y5/CLBLM_L_AQ");
        assertEquals("INT_X1Y5", across.getTile().getName());
        assertEquals("LOGIC_OUTS0", across.getWireName());
        // At Y99, the top row, the partner wire would fall off the grid, so the node holds only
        // its own wire.
        assertEquals("[INT_X1Y99/NN1BEG0]", device.getNode("INT_X1Y99/NN1BEG0").getAllWiresInNode().toString());
        assertNull(device.getNode("INT_X1Y5/VCC_WIRE"));
        assertNull(device.getNode("INT_X1Y0/NN1END0"));
        assertNull(device.getNode("INT_X1Y5/NOPE"));
        assertNull(device.getNode("NOPE_X1Y5/IMUX0"));
        // Node template 2 has two entries; an index past the end, or a negative one, gives null.
        assertEquals(2, device.getNodeInfo(2).length);
        assertNull(device.getNodeInfo(3));
        assertNull(device.getNodeInfo(-1));
    }

    @Test
    void pips() {
        PIP pip = device.getPIP("INT_X1Y5/INT.IMUX0->>NN1BEG0");
        assertEquals("INT_X1Y5", pip.getTile().getName());
        assertEquals("IMUX0", pip.getStartWireName());
        assertEquals("NN1BEG0", pip.getEndWireName());
        assertFalse(pip.isBidirectional());
        // <<->> marks a bidirectional PIP, and its end wire is the name after the arrow.
        PIP both = device.getPIP("INT_X1Y5/INT.NN1END0<<->>IMUX0");
        assertTrue(both.isBidirectional());
        assertEquals("IMUX0", both.getEndWireName());
        RuntimeException e = assertThrows(RuntimeException.class, () -> device.getPIP("INT_X1Y5/INT.IMUX0->>NOPE"));
        assertTrue(e.getMessage().contains("INT_X1Y5/INT.IMUX0->>NOPE"));
    }

    static Map<String, String> byName(Map<Tile, int[]> cache) {
        Map<String, String> m = new TreeMap<>();
        // Keys are tile names in a TreeMap, so caches from different loads compare by content in a
        // fixed order.
        cache.forEach((t, a) -> m.put(t.getName(), Arrays.toString(a)));
        return m;
    }

    static Device fresh(String part) {
        Device.releaseDeviceReferences();
        return Device.getDevice(part);
    }

    @Test
    void cacheFileIsWrittenReadBackAndRebuiltWhenStaleOtherOrCorrupt() throws Exception {
        String part = "xc7a100tcsg324-1";
        Path devicePath = DeviceFileWriter.write(part, 60, 8, 1).toPath();
        Path cachePath = Path.of(FileTools.getRapidWrightPath(), FileTools.getDeviceResourceCache(PartNameTools.getPart(part)));
        Files.deleteIfExists(cachePath);
        Device d = fresh(part);
        d.ensureDeviceCacheFileIsGenerated();
        assertTrue(Files.exists(cachePath));
        Map<String, String> built = byName(d.getWireToNodeCache());
        assertTrue(built.containsKey("CLBLM_L_X2Y5"));

        FileTime newer = FileTime.fromMillis(Files.getLastModifiedTime(devicePath).toMillis() + 10_000);
        // The cache is now ten seconds newer than the device file, so it is read back, and the
        // unchanged time shows it was not rewritten.
        Files.setLastModifiedTime(cachePath, newer);
        assertEquals(built, byName(fresh(part).getWireToNodeCache()));
        assertEquals(newer, Files.getLastModifiedTime(cachePath));

        try (var out = FileTools.getKryoZstdOutputStream(cachePath.toString())) {
            out.writeString("0.0.0");
        }
        // The array is built before the loop, so its second entry holds the other-version bytes
        // written just above. The three cases are: a stale time with those bytes, those bytes with
        // a newer time, and corrupt bytes with a newer time.
        for (byte[] content : new byte[][] {null, Files.readAllBytes(cachePath), {1, 2, 3}}) {
            if (content != null) Files.write(cachePath, content);
            FileTime time = content == null ? FileTime.fromMillis(newer.toMillis() - 20_000) : newer;
            Files.setLastModifiedTime(cachePath, time);
            assertEquals(built, byName(fresh(part).getWireToNodeCache()));
            // A changed time shows that each case rewrote the file.
            assertNotEquals(time, Files.getLastModifiedTime(cachePath));
        }
    }
}
