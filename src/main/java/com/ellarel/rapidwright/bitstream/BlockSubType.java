/*
 * Binds each block sub type to a series, its frame count and the tile type it configures, all
 * fixed at construction.
 */
package com.ellarel.rapidwright.bitstream;

import com.ellarel.rapidwright.device.Series;
import com.ellarel.rapidwright.device.TileTypeEnum;

/**
 * The kinds of blocks, each tied to a series, a frame count and the tile type it configures.
 */
public enum BlockSubType{
	CLBLM_L(Series.Series7, 36, TileTypeEnum.CLBLM_L),
	BRAM_L(Series.Series7, 28, TileTypeEnum.BRAM_L),
	/**
	 * Shares its tile type with BRAM_L, so a tile type alone does not pick out one sub type; the
	 * frame count tells them apart.
	 */
	BRAM_L_CONTENT(Series.Series7, 128, TileTypeEnum.BRAM_L);

	private final Series series;
	private final int framesPerBlock;
	private final TileTypeEnum tileType;

	BlockSubType(Series series, int framesPerBlock, TileTypeEnum tileType){
		this.series = series;
		this.framesPerBlock = framesPerBlock;
		this.tileType = tileType;
	}

	/** Gets the number of frames in a block of this sub type. */
	public int getFramesPerBlock(){
		return framesPerBlock;
	}

	/** Gets the series this sub type belongs to. */
	public Series getSeries(){
		return series;
	}

	/** Gets the type of the tiles that a block of this sub type configures. */
	public TileTypeEnum getTileTypeEnum(){
		return tileType;
	}
}
