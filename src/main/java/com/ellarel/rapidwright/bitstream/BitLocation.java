/*
 * Names one configuration bit for block reads and writes by a frame index, a bit index and an
 * inversion flag, none of which can change after construction.
 */
package com.ellarel.rapidwright.bitstream;

/**
 * The location of a configuration bit within a block, relative to the bottom of its tile.
 */
public class BitLocation{

	private final int frameIdx;
	private final int bitIdx;
	private final boolean inverted;

	/** Creates a location of a bit at the given frame and bit index of a block. */
	public BitLocation(int frameIdx, int bitIdx, boolean inverted){
		this.frameIdx = frameIdx;
		this.bitIdx = bitIdx;
		this.inverted = inverted;
	}

	/** Gets the index of the frame within the block. */
	public int getFrameIdx(){
		return frameIdx;
	}

	/** Gets the index of the bit within the tile's part of the frame. */
	public int getBitIdx(){
		return bitIdx;
	}

	/** Returns true if the bit stores the complement of its value. */
	public boolean isInverted(){
		return inverted;
	}

	@Override
	public String toString(){
		// Prints (frame=3,bit=17) for a plain bit and (frame=3,bit=17,inverted) for an inverted
		// one.
		return "(frame=" + frameIdx + ",bit=" + bitIdx + (inverted ? ",inverted" : "") + ")";
	}
}
