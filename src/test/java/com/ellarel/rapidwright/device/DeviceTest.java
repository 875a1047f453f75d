/*
 * Tests Device loading and look-ups on synthetic device files: caching until release, rejection of
 * missing or other-version files, part name parsing, and tile, site, clock region, SLR and package
 * queries. The shared device is read once in writeDevices. A test that changes device state either
 * restores it or releases and reloads first, so the order of the tests does not matter.
 */
package com.ellarel.rapidwright.device;

import com.ellarel.rapidwright.stubs.DeviceFileWriter;
import com.ellarel.rapidwright.util.FileTools;
import com.esotericsoftware.kryo.io.Output;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class DeviceTest {

    static final String PART = "xc7z020clg400-1";
    static Device device;

    @BeforeAll
    static void writeDevices() {
        DeviceFileWriter.write(PART, 100, 12, 1);
        device = Device.getDevice(PART);
    }

    @Test
    void loadsOnceUntilReleasedAndRefusesMissingOrOtherVersionFiles() {
        Part part = PartNameTools.getPart(PART);
        Device d = Device.getDevice(part);
        // Loading by Part and by name gives the same cached instance until releaseDeviceReferences
        // drops it.
        assertSame(d, Device.getDevice(PART));
        assertEquals("clg400", d.getActivePackage().getName());
        assertEquals(Device.DEVICE_FILE_VERSION, Device.getDeviceVersion(part));
        assertTrue(Device.getAvailableDevices().contains("xc7z020"));
        Device.releaseDeviceReferences();
        assertNotSame(d, Device.getDevice(PART));

        // No device file was written for this part.
        RuntimeException missing = assertThrows(RuntimeException.class, () -> Device.getDevice("xc7k325tffg900-2"));
        assertTrue(missing.getMessage().contains("could not be found"));
        Part other = PartNameTools.getPart("xc7k70tfbg676-1");
        File file = new File(FileTools.getRapidWrightPath(), FileTools.getDeviceResourceName(other));
        // The family folder may not exist yet.
        file.getParentFile().mkdirs();
        try (Output out = FileTools.getKryoZstdOutputStream(file.getPath())) {
            // A file that holds only a version string other than DEVICE_FILE_VERSION is enough for
            // the loader to reject it and name the version it found.
            out.writeString("0.0.1");
        }
        RuntimeException version = assertThrows(RuntimeException.class, () -> Device.getDevice(other));
        assertTrue(version.getMessage().contains("existing device file version: 0.0.1"));
    }

    @Test
    void familyArchitectureAndSeriesOfEachSeries() {
        assertEquals(FamilyType.ZYNQ, device.getFamilyType());
        assertEquals(FamilyType.ARTIX7, device.getArchitecture());
        assertEquals(Series.Series7, device.getSeries());
        Part plus = PartNameTools.getPart(Device.AWS_F1);
        assertEquals("xcvu9p", plus.getDevice());
        assertEquals("flgb2104", plus.getPkg());
        assertEquals(FamilyType.VIRTEXUPLUS, plus.getFamily());
        assertEquals(FamilyType.KINTEXUPLUS, plus.getArchitecture());
        Part versal = PartNameTools.getPart("xcvc1902-vsva2197-2MP-e-S");
        assertEquals(FamilyType.VERSAL, versal.getArchitecture());
        assertEquals(Series.Versal, PartNameTools.getSeriesFromFamilyType(versal.getFamily()));
        assertEquals(FamilyType.KINTEXU, PartNameTools.getPart(Device.KCU105).getFamily());
        assertEquals("cpg236", PartNameTools.getPart("xc7a35tcpg236-1").getPkg());
        // A name that does not parse gives null instead of throwing.
        assertNull(PartNameTools.getPart("xq7z020"));
    }

    @Test
    void tileLookUps() {
        Tile tile = device.getTile("CLBLM_L_X2Y0");
        // Y counts up from the bottom, so Y0 is row 99, the last of 100 rows; 1200 tiles is 100
        // rows by 12 columns.
        assertEquals(99, tile.getRow());
        assertEquals(2, tile.getColumn());
        assertSame(tile, device.getTile(99, 2));
        assertSame(tile, device.getTile(tile.getUniqueAddress()));
        assertEquals(1200, device.getAllTiles().size());
        assertEquals(TileTypeEnum.BRAM_L, device.getArbitraryTileOfType(TileTypeEnum.BRAM_L).getTileTypeEnum());
        assertEquals("INT_X9Y99", device.getTile("INT", 2, 0).getName());
        assertEquals(3, device.getTilesByRootName("INT")[99].length);
        // An out-of-range row, a negative unique address, an index past the INT tiles and a name
        // not in the grid all give null.
        assertNull(device.getTile(100, 0));
        assertNull(device.getTile(-1));
        assertNull(device.getTile("INT", 3, 0));
        assertNull(device.getTile("INT_X0Y0"));
    }

    @Test
    void siteLookUps() {
        Site site = device.getSite("SLICE_X1Y0");
        assertEquals(SiteTypeEnum.SLICEM, site.getSiteTypeEnum());
        assertEquals("CLBLM_L_X2Y0", site.getTile().getName());
        assertEquals(300, device.getAllSitesOfType(SiteTypeEnum.SLICEL).length);
        Site[] compatible = device.getAllCompatibleSites(SiteTypeEnum.SLICEL);
        // The sites compatible with SLICEL are the 300 SLICEL sites followed by the 300 SLICEM
        // sites, as indexes 299 and 300 show.
        assertEquals(600, compatible.length);
        assertEquals(SiteTypeEnum.SLICEL, compatible[299].getSiteTypeEnum());
        assertEquals(SiteTypeEnum.SLICEM, compatible[300].getSiteTypeEnum());
        assertEquals(SiteTypeEnum.IOB33, device.getSiteType(SiteTypeEnum.IOB33).a_4());
        assertEquals(TileTypeEnum.INT, device.getTileType(TileTypeEnum.INT).a());
        assertEquals(3, device.getSiteTypes().length);
        // Five tile types, one for each TileTypeEnum constant, NULL included.
        assertEquals(5, device.getTileTypes().length);
        assertEquals("AFF", device.getBEL(SiteTypeEnum.SLICEL, "AFF").getName());
        assertEquals(2, device.getBELs(SiteTypeEnum.IOB33).length);
        assertEquals("SLICE_X1Y0/WE", device.getSitePin("SLICE_X1Y0/WE").toString());
        // The same pin name on SLICE_X0Y0 gives null instead of a pin.
        assertNull(device.getSitePin("SLICE_X0Y0/WE"));
    }

    @Test
    void clockRegionLookUps() {
        // getClockRegion takes the row first and then the column, while the name puts the column
        // after X and the row after Y.
        assertEquals("X0Y1", device.getClockRegion(1, 0).getName());
        assertSame(device.getClockRegion(0, 1), device.getClockRegion("X1Y0"));
        assertNull(device.getClockRegion(2, 0));
        // Clock region row 0 holds the bottom tile rows, so the tile at row 99 lies in X0Y0.
        assertEquals("X0Y0", device.getClockRegionFromTile("CLBLM_L_X2Y0").getName());
        assertEquals("X1Y1", device.getClockRegionFromTile("NULL_X11Y99").getName());
        assertEquals(2, device.getNumOfClockRegionRows());
        assertEquals(2, device.getNumOfClockRegionsColumns());
        // The centre tile of X0Y0 (rows 50..99, columns 0..5) matches the integer midpoints (50 +
        // 99) / 2 = 74 and (0 + 5) / 2 = 2.
        assertSame(device.getTile(74, 2), device.getClockRegion(0, 0).getApproximateCenter());

        Device.releaseDeviceReferences();
        // Reloading first keeps the change made next away from the shared device that the other
        // tests use.
        Device fresh = Device.getDevice(PART);
        // As read from a lower-right corner id outside the grid
        fresh.getClockRegion(1, 1).b(null);
        assertEquals("X0Y1", fresh.getClockRegionFromTile("NULL_X0Y99").getName());
        assertNull(fresh.getClockRegionFromTile("NULL_X11Y99"));
    }

    @Test
    void slrsAndTheirClockRegions() {
        DeviceFileWriter.write(Device.AWS_F1, 180, 12, 3);
        Device d = Device.getDevice(Device.AWS_F1);
        assertEquals(3, d.getNumOfSLRs());
        SLR master = d.getMasterSLR();
        // The master SLR has id 1 and comes first in configuration order, followed by SLR 2.
        assertEquals(1, master.getId());
        assertTrue(master.isMasterSLR());
        assertSame(master, d.getSLRByConfigOrderIndex(0));
        assertSame(d.getSLR(2), d.getSLRByConfigOrderIndex(1));
        for (SLR slr : d.getSLRs()) {
            assertEquals(2, slr.getClockRegions().size());
            assertEquals(1, slr.getNumOfClockRegionRows());
            assertEquals(2, slr.getNumOfClockRegionColumns());
            assertSame(slr, slr.getClockRegions().get(0).getSLR());
        }
        assertSame(d.getSLR(0), d.getClockRegion(0, 1).getSLR());
        // Tile row 0, the top row, lies in SLR 2, while clock region row 0 lies in SLR 0, so SLR
        // ids rise from the bottom up.
        assertSame(d.getSLR(2), d.getTile(0, 0).getSLR());

        DeviceFileWriter.write("xcve2302-sfva784-1LP-e-S", 355, 191, 1);
        Device versal = Device.getDevice("xcve2302-sfva784-1LP-e-S");
        assertEquals(10, versal.getSLR(0).getClockRegions().size());
    }

    @Test
    void packageLookUps() {
        assertEquals(Set.of("clg400"), device.getPackages());
        Package pkg = device.getPackage("clg400");
        assertEquals("IOB_X0Y198", pkg.getPackagePin("P1").getSite().getName());
        assertEquals("PAD", pkg.getPackagePin("P1").getBEL().getName());
        // An unknown name returns null and also clears the active package.
        assertNull(device.setActivePackage("nope"));
        assertNull(device.getActivePackage());
        // Restoring the package matters because loadsOnce reads getActivePackage from the cached
        // device.
        assertSame(pkg, device.setActivePackage("clg400"));
        assertEquals("IOB_X0Y198", device.getSiteFromPackagePin("P1").getName());
        // A package pin without a site, here GND, gives null just as an unknown pin does.
        assertNull(device.getSiteFromPackagePin("GND"));
        assertNull(device.getSiteFromPackagePin("nope"));
    }

    @Test
    void flagAndReflectiveWarning() {
        assertTrue(device.isFlagSet());
        assertDoesNotThrow(Device::quietReflectiveAccessWarning);
    }
}
