/*
 * Tests Block against a synthetic device: address field packing for each series, frame allocation
 * by sub type, copying, deriving a BRAM content block, and where bits land in a frame for tiles at
 * different rows. The device and clock region X0Y0 are shared, and each test builds its own
 * blocks, so the order of the tests does not matter.
 */
package com.ellarel.rapidwright.bitstream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellarel.rapidwright.device.ClockRegion;
import com.ellarel.rapidwright.device.Device;
import com.ellarel.rapidwright.device.Series;
import com.ellarel.rapidwright.device.Tile;
import com.ellarel.rapidwright.stubs.DeviceFileWriter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class BlockTest {

	private static final String PART = "xc7a35tcpg236-1";
	private static final Series S7 = Series.Series7;

	private static Device device;
	/** Grid rows 50..99 (bottom at 99), columns 0..5. */
	private static ClockRegion cr;

	@BeforeAll
	static void writeDevice() throws Exception {
		// Writes the device file before it is read, so getDevice finds it under the data root; the
		// grid has 100 rows and 12 columns, and row 99 holds Y0.
		DeviceFileWriter.write(PART, 100, 12, 1);
		device = Device.getDevice(PART);
		cr = device.getClockRegion(0, 0);
	}

	private static Block blockWithFrames(BlockSubType subType) {
		Block block = new Block(cr);
		block.setSubType(subType);
		block.setTileColumn(2);
		// setSubType only sizes the frame array with empty slots; initFrames fills it, and the
		// tests below read and write those frames directly.
		block.initFrames();
		return block;
	}

	@ParameterizedTest
	@CsvSource({"Series7, 23, 22, 17, 7", "UltraScale, 23, -1, 17, 7",
			"UltraScalePlus, 24, -1, 18, 8", "Versal, 24, -1, 18, 8"})
	void addressFieldsDecodeAndEncode(Series s, int typeLsb, int topBotLsb, int rowLsb, int colLsb) {
		// For Series7 this packs type 2 at bit 23, top/bottom 1 at bit 22, row 21 at bit 17,
		// column 300 at bit 7 and minor 7, giving 0x016A9607. The UltraScale series have no
		// top/bottom bit.
		int far = (2 << typeLsb) | (topBotLsb < 0 ? 0 : 1 << topBotLsb) | (21 << rowLsb) | (300 << colLsb) | 7;
		Block decoded = new Block(far);
		assertEquals(2, decoded.getBlockType(s));
		assertEquals(topBotLsb < 0 ? 0 : 1, decoded.getTopBotBit(s));
		assertEquals(21, decoded.getRow(s));
		assertEquals(300, decoded.getColumn(s));

		Block encoded = new Block(7);
		// Writing -1 first fills each field with ones, so the final equality holds only if each
		// setter clears the old bits of its field instead of OR-ing into them.
		encoded.setBlockType(-1, s);
		encoded.setTopBotBit(-1, s);
		encoded.setRow(-1, s);
		encoded.setColumn(-1, s);
		// Each value carries one bit above its field (8 over 2, 2 over 1, 64 over 21, 1024 over
		// 300), and that bit must be masked off. The minor bits 7 set in the constructor must
		// survive.
		encoded.setBlockType(2 | 8, s);
		encoded.setTopBotBit(1 | 2, s);
		encoded.setRow(21 | 64, s);
		encoded.setColumn(300 | 1024, s);
		assertEquals(far, encoded.getAddress());
	}

	@Test
	void subTypeAllocatesFrames() {
		Block block = new Block(cr);
		assertTrue(assertThrows(RuntimeException.class, block::getFrames).getMessage().contains("sub type is unknown"));
		block.setSubType(BlockSubType.CLBLM_L);
		assertEquals(36, block.getFrameCount());
		assertEquals(36, block.getFrames().length);
		Frame first = new Frame(S7, 0);
		Frame second = new Frame(S7, 1);
		// setFrame returns the frame it replaced: null the first time, then the earlier frame.
		assertNull(block.setFrame(3, first));
		assertSame(first, block.getFrame(3));
		assertSame(first, block.setFrame(3, second));
		assertTrue(assertThrows(RuntimeException.class, () -> block.setSubType(null)).getMessage().contains("null sub type"));
	}

	@Test
	void copyKeepsMetaDataWithFreshFrames() {
		Block block = blockWithFrames(BlockSubType.CLBLM_L);
		block.setAddress(0x00420000);
		// The copy takes the metadata but gets a new frame array with empty slots, even though the
		// source had its frames filled.
		Block copy = new Block(block);
		assertEquals(0x00420000, copy.getAddress());
		assertSame(BlockSubType.CLBLM_L, copy.getSubType());
		assertSame(cr, copy.getClockRegion());
		assertEquals(2, copy.getTileColumn());
		assertNotSame(block.getFrames(), copy.getFrames());
		assertNull(copy.getFrame(0));
	}

	@Test
	void createBlockDerivesBramContentBlock() {
		Block block = new Block(cr);
		block.setSubType(BlockSubType.CLBLM_L);
		block.setRow(3, S7);
		block.setTopBotBit(1, S7);
		block.setColumn(9, S7);
		Block bram = block.createBlock(BlockSubType.BRAM_L_CONTENT, 4);
		// The derived block keeps row 3 and the top/bottom bit, and takes block type 1 and column
		// 4 in place of 9, giving 0x00C60200. Each of its 128 frames adds its index as the minor
		// address, from 0x00C60200 to 0x00C6027F.
		int expected = (1 << 23) | (1 << 22) | (3 << 17) | (4 << 7);
		assertEquals(expected, bram.getAddress());
		assertEquals(128, bram.getFrameCount());
		for (int i = 0; i < bram.getFrameCount(); i++) {
			assertEquals(expected | i, bram.getFrame(i).getAddress());
		}
	}

	@Test
	void updateBitPlacesBitsByTileRow() {
		Block block = blockWithFrames(BlockSubType.CLBLM_L);
		Frame frame = block.getFrame(3);
		Tile bottom = device.getTile("CLBLM_L_X2Y0");
		Tile second = device.getTile(98, 2);
		Tile upper = device.getTile(74, 2);

		BitLocation loc = new BitLocation(3, 5, false);
		assertTrue(block.updateBit(loc, second, 1));
		// Each tile above the bottom one moves the bit up by 64, so one tile up puts bit 5 at 69.
		assertEquals(1, frame.getBit(5 + 8 * 8));
		assertFalse(block.updateBit(loc, second, 1));
		assertTrue(block.updateBit(loc, upper, 1));
		// From 25 tiles up, the shift gains 32 more bits and skips the word at 1600..1631: 5 + (25
		// * 8 + 4) * 8 = 1637.
		assertEquals(1, frame.getBit(5 + (25 * 8 + 4) * 8));
		assertEquals(1, block.getBit(loc, upper));
		assertEquals(0, block.getBit(loc, bottom));

		assertTrue(block.updateBit(new BitLocation(3, 7, true), bottom, 0));
		// With the true flag the stored bit is the inverse of the value, so writing 0 sets bit 7
		// of the bottom tile to 1.
		assertEquals(1, frame.getBit(7));

		BitLocation centre = new BitLocation(3, 25 * 8 * 8 + 2, false);
		// A bit index inside the skipped word, here 1602, is written as given and is not shifted
		// by the tile row.
		assertTrue(block.updateBit(centre, upper, 1));
		assertEquals(1, frame.getBit(centre.getBitIdx()));
		assertEquals(1, block.getBit(centre, upper));
	}

	@Test
	void updateBitReportsReferenceMismatch() {
		Block block = blockWithFrames(BlockSubType.CLBLM_L);
		Block ref = blockWithFrames(BlockSubType.CLBLM_L);
		Tile bottom = device.getTile("CLBLM_L_X2Y0");
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// System.err is swapped to capture the warning and put back in finally, so a failing
		// assertion cannot leave later tests writing into the buffer.
		System.setErr(new PrintStream(captured, true));
		try {
			assertTrue(block.updateBit(new BitLocation(0, 9, false), bottom, 1, ref));
		} finally {
			System.setErr(err);
		}
		assertTrue(captured.toString().contains("Bit Mismatch"));
		assertEquals(1, block.getFrame(0).getBit(9));
	}

	@Test
	void copyFrameDataCopiesEveryFrame() {
		Block block = blockWithFrames(BlockSubType.CLBLM_L);
		Block ref = blockWithFrames(BlockSubType.CLBLM_L);
		ref.getFrame(0).setBit(1, 1);
		ref.getFrame(35).setBit(2, 1);
		assertTrue(block.copyFrameData(ref));
		assertEquals(1, block.getFrame(0).getBit(1));
		assertEquals(1, block.getFrame(35).getBit(2));
		// A second copy changes nothing and returns false, and so does a copy from a block of
		// another sub type.
		assertFalse(block.copyFrameData(ref));
		assertFalse(block.copyFrameData(blockWithFrames(BlockSubType.BRAM_L)));
	}

	@Test
	void clockRegionTilesAndDescription() {
		Block block = blockWithFrames(BlockSubType.CLBLM_L);
		block.setRow(3, S7);
		block.setColumn(9, S7);
		assertSame(device.getTile(99, 2), block.getBottomTile());
		assertSame(device.getTile(50, 2), block.getTopTile());
		// The top/bottom bit is left at 0 and shows as TOP. The bottom and top tiles are rows 99
		// and 50 of tile column 2, which spans the 50-row height of a Series7 block.
		assertEquals("CLB_IO_CLK/CLBLM_LTOP(r=3,c=9)", block.toString());
		assertEquals(50, Block.getBlockHeight(Series.Series7));
		assertEquals(60, Block.getBlockHeight(Series.UltraScale));
		assertEquals(60, Block.getBlockHeight(Series.UltraScalePlus));
		assertEquals(-1, Block.getBlockHeight(Series.Versal));
	}
}
