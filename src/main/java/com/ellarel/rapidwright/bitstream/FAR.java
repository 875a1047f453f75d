/*
 * Pulls each field out of a frame address by masking it with the series' mask and shifting it down
 * by the field's low bit, so one set of helpers serves every series.
 */
package com.ellarel.rapidwright.bitstream;

import com.ellarel.rapidwright.device.Series;

/**
 * Decodes the fields of a frame address register (FAR) address according to a {@link Series}.
 */
public final class FAR{

	private FAR(){
	}

	/** Gets the column field of the address. */
	public static int getColumnAddress(int address, Series series){
		// On Series7, for example, the column mask is 0x1FF80 with low bit 7, so address 0x280
		// gives column 5.
		return (address & series.getColumnMask()) >>> series.getColumnLSB();
	}

	/** Gets the row field of the address. */
	public static int getRowAddress(int address, Series series){
		return (address & series.getRowMask()) >>> series.getRowLSB();
	}

	/** Gets the top-bottom bit of the address, 0 when the series has no such bit. */
	public static int getTopBotBit(int address, Series series){
		if(!series.hasTopBotBit()) return 0;
		return (address & series.getTopBotBitMask()) >>> series.getTopBotBitLSB();
	}

	/** Gets the block type field of the address. */
	public static int getBlockType(int address, Series series){
		return (address & series.getBlockTypeMask()) >>> series.getBlockTypeLSB();
	}
}
