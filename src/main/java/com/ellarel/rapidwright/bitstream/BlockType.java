/*
 * Maps block types to their frame address encodings and back, through a lookup array filled once
 * when the class loads.
 */
package com.ellarel.rapidwright.bitstream;

/**
 * The block types encoded in the block type field of a frame address.
 */
public enum BlockType{
	CLB_IO_CLK(0),
	BRAM_CONTENT(1);

	/** The block types indexed by their encoding. */
	public static final BlockType[] values = new BlockType[values().length];

	static{
		for(BlockType type : values()){
			// Each encoding must be unique and below the number of constants, or a slot is
			// overwritten or the store throws.
			values[type.encoding] = type;
		}
	}

	private final int encoding;

	BlockType(int encoding){
		this.encoding = encoding;
	}

	/** Gets the value of this block type in the block type field of a frame address. */
	public int getBlockTypeEncoding(){
		return encoding;
	}
}
