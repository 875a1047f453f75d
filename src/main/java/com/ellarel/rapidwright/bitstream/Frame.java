/*
 * Stores one configuration frame as a packed int array and reads or writes single bits in it. The
 * array length follows the series: fixed-width tile rows from the bottom up, with centre words
 * after the lower half. The static a(Tile) gives a tile's byte offset in that layout, and a(int)
 * tests whether a bit lies in the centre words.
 */
package com.ellarel.rapidwright.bitstream;

import com.ellarel.rapidwright.device.ClockRegion;
import com.ellarel.rapidwright.device.Series;
import com.ellarel.rapidwright.device.Tile;

import java.util.Arrays;

/**
 * A configuration frame: the words at one frame address. A frame spans the tile rows of a clock
 * region from the bottom up, with centre words between the lower and the upper half of the rows.
 */
public class Frame{

	/** Words in a Versal frame; a chosen size, as Versal frames get no tile row layout here. */
	private static final int VERSAL_WORDS = 100;

	private final Series series;
	private final int address;
	private final int[] words;

	/** Creates a frame of zeros at the given frame address. */
	public Frame(Series series, int address){
		this.series = series;
		this.address = address;
		int rowBytes = rowBytes(series);
		// The size is block height times row bytes over 4, plus the centre words; a block height
		// of 50 on Series7 would give 50 * 8 / 4 + 1 = 101 words.
		words = new int[rowBytes == 0 ? VERSAL_WORDS
				: Block.getBlockHeight(series) * rowBytes / 4 + centreWords(series)];
	}

	private static int rowBytes(Series series){
		return switch(series){
			case Series7, UltraScale -> 8;
			case UltraScalePlus -> 6;
			case Versal -> 0;
		};
	}

	private static int centreWords(Series series){
		return switch(series){
			case Series7 -> 1;
			case UltraScale, UltraScalePlus -> 3;
			case Versal -> 0;
		};
	}

	/** Gets the frame address of this frame. */
	public int getAddress(){
		return address;
	}

	/** Gets the bit at the given index, 0 or 1. */
	public int getBit(int bitIdx){
		// Bit 37, for example, is bit 5 of word 1; a negative or too large index throws
		// ArrayIndexOutOfBoundsException.
		return (words[bitIdx >>> 5] >>> (bitIdx & 31)) & 1;
	}

	/** Sets the bit at the given index to the low bit of val and returns true if the bit changed. */
	public boolean setBit(int bitIdx, int val){
		int old = words[bitIdx >>> 5];
		int mask = 1 << (bitIdx & 31);
		words[bitIdx >>> 5] = (val & 1) == 0 ? old & ~mask : old | mask;
		return words[bitIdx >>> 5] != old;
	}

	/** Copies the words of another frame of the same series and returns true if any word differed. */
	public boolean copyWords(Frame other){
		if(Arrays.equals(words, other.words)) return false;
		// Copies as many words as this frame holds, so the other frame must be at least as long;
		// two frames of the same series have the same length.
		System.arraycopy(other.words, 0, words, 0, words.length);
		return true;
	}

	/** Returns true if the bit index falls inside the centre words. */
	public boolean a(int bitIdx){
		// The centre words start right after the lower half of the rows, counted in bits: half the
		// block height times the row bytes times 8.
		int first = Block.getBlockHeight(series) / 2 * rowBytes(series) * 8;
		return bitIdx >= first && bitIdx < first + centreWords(series) * 32;
	}

	/** Gets the byte offset of the tile's row in the frames of its clock region, 0 on Versal. */
	public static int a(Tile tile){
		Series series = tile.getDevice().getSeries();
		int rowBytes = rowBytes(series);
		if(rowBytes == 0) return 0;
		ClockRegion cr = tile.getDevice().getClockRegionFromTile(tile);
		int rowFromBottom = cr.getLowerRight().getRow() - tile.getRow();
		int offset = rowFromBottom * rowBytes;
		// Tiles in the upper half lie beyond the centre words, so their offset skips them; on
		// Series7 with a block height of 50, row 30 from the bottom starts at 30 * 8 + 4 = 244
		// bytes.
		if(rowFromBottom >= Block.getBlockHeight(series) / 2) offset += centreWords(series) * 4;
		return offset;
	}
}
