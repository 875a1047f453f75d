package com.ellarel.rapidwright.bitstream;

import com.ellarel.rapidwright.device.ClockRegion;
import com.ellarel.rapidwright.device.Series;
import com.ellarel.rapidwright.device.Tile;

import java.util.HashMap;

/**
 * Models the content of a block in bitstream configuration data. This class primarily just inspects and reads its own state from
 * the block address and indexing of the block referred to. Some of the helper functions rely on knowing the particular {@link Series}.
 */
public class Block{
	
	/** 
	 * Block's frame address register address for the block that this object represents.
	 */
	private int address;
	
	/** 
	 * The sub type of this block, which determines its frame count.
	 */
	private BlockSubType subType;
	
	/** 
	 * Clock region this block is a part of. 
	 */
	private ClockRegion clockRegion;
	
	/** 
	 * The tile column this block is a part of. 
	 */
	private int tileColumn;
	
	/** 
	 * Data contained in the block. 
	 */
	private Frame[] frames;
	
	/** 
	 * The height of a block in terms of number of tiles based on the device's series. 
	 */
	private static HashMap<Series, Integer> blockHeights;
	
	static{
		blockHeights = new HashMap<>();
		blockHeights.put(Series.Series7, 50);
		blockHeights.put(Series.UltraScale, 60);
		blockHeights.put(Series.UltraScalePlus, 60);
		// Here -1 marks that the height is not applicable; callers must check for it before using
		// the value as a row count.
		blockHeights.put(Series.Versal, -1);
	}
	
	/**
	 * Helper function to fetch block height based on series
	 * @param series related to the device where the block resides
	 * @return the number of rows per block, -1 indicates that number is not applicable
	 */
	public static Integer getBlockHeight(Series series){
		// A series missing from the map yields null, and unboxing that null into an int throws.
		return blockHeights.get(series);
	}
	
	/**
	 * Constructs an empty block associated with a particular clock region.
	 * @param clockRegion The clock region this block is associated with.
	 */
	protected Block(ClockRegion clockRegion){
		// The address stays 0 and there are no frames until a sub type is set.
		this.clockRegion = clockRegion;
	}
	
	/** 
	 * Constructs an empty block with a given address without any data or clock region.
	 * @param blockFAR The frame address register address for this block.
	 */
	public Block(int blockFAR){
		setAddress(blockFAR);
	}
	
	/**
	 * A light copy of the passed in block, this does not copy block data only meta information about the block. 
	 * @param blockToCopy the block to reference for information
	 */
	public Block(Block blockToCopy){
		// Because setSubType allocates a fresh, empty array, frame data is never shared with the
		// source. A source built only from an address has no sub type, so copying it throws.
		setAddress(blockToCopy.address);
		setSubType(blockToCopy.subType);
		clockRegion = blockToCopy.clockRegion;
		tileColumn = blockToCopy.tileColumn;
	}
	
	/** 
	 * Gets the Block's frame address
	 * @return Frame address
	 */
	public int getAddress() {
		return address;
	}

	/** 
	 * Sets this Block's address
	 * @param address The address of this Block
	 */
	public void setAddress(int address) {
		this.address = address;
	}
	

	/** 
	 * Gets this block's block sub type
	 * @return The block sub type of this Block
	 */
	public BlockSubType getSubType() {
		return subType;
	}
	
	/** 
	 * Sets a block's block sub type and creates a new data array accordingly
	 * @param subType The block sub type to set for this Block
	 */	
	public void setSubType(BlockSubType subType) {
		if(subType == null){
			throw new RuntimeException("ERROR: Block cannot have a null sub type.");
		}
		this.subType = subType;
		// Any existing frames are discarded. The new array holds only nulls until frames are set.
		frames = new Frame[subType.getFramesPerBlock()];
	}
	
	/** 
	 * Gets the column address
	 * @return The column address of this Block
	 */
	public int getColumn(Series series) {
		return FAR.getColumnAddress(address, series);
	}
	
	/** 
	 * Gets the row address
	 * @return The row address of this Block
	 */
	public int getRow(Series series) {
		return FAR.getRowAddress(address, series);
	}
	
	/** 
	 * Gets the top-bottom bit
	 * @return The top-bottom bit of this Block
	 */
	public int getTopBotBit(Series series) {
		return FAR.getTopBotBit(address, series);
	}

	/** 
	 * Gets the Block's block type
	 * @return The block type of this Block
	 */
	public int getBlockType(Series series) {
		return FAR.getBlockType(address, series);
	}

	/** 
	 * Gets the Clock Region
	 * @return The clock region this Block is a part of
	 */
	public ClockRegion getClockRegion() {
		return clockRegion;
	}

	/**
	 * Sets the clock region that this block is associated with.
	 * @param clockRegion The clock region to associate this block with.
	 */
	protected final void setClockRegion(ClockRegion clockRegion) {
		this.clockRegion = clockRegion;
	}
	
	/**
	 * Gets the tile column this block is associated with.
	 * @return integer indicating the tile column of this block.
	 */
	public int getTileColumn() {
		return tileColumn;
	}

	/**
	 * Sets the tile column this block is associated with.
	 * @param tileColumn The tile column to associate this block with.
	 */
	protected final void setTileColumn(int tileColumn) {
		this.tileColumn = tileColumn;
	}

	/** 
	 * Sets the Row address
	 * @param row The row address to set for this Block
	 */
	protected final void setRow(int row, Series series){
		// The field is cleared and then rewritten. Row bits that fall outside the mask are dropped
		// silently, so an out-of-range row keeps only its low bits.
		address &= ~series.getRowMask();
		address |= series.getRowMask() & (row << series.getRowLSB());
	}

	/**
	 * Sets the top-bottom bit, if the series has one
	 * @param topOrBot The top-bottom bit value to set.
	 */
	protected final void setTopBotBit(int topOrBot, Series series){
		// For a series without a top-bottom bit, the address is left unchanged.
		if(series.hasTopBotBit()){
			address &= ~series.getTopBotBitMask();
			address |= series.getTopBotBitMask() & (topOrBot << series.getTopBotBitLSB());
		}			
	}

	/**
	 * Sets the Column address
	 * @param col The column address to set for this Block
	 */
	protected final void setColumn(int col, Series series){
		int msk = series.getColumnMask();
		int lsb = series.getColumnLSB();
		address &= ~msk;
		address |= msk & (col << lsb);
	}

	/**
	 * Sets the Block's block type,
	 * @param blockType The block type to set for this Block
	 */
	protected final void setBlockType(int blockType, Series series){
		int msk = series.getBlockTypeMask();
		int lsb = series.getBlockTypeLSB();
		address &= ~msk;
		address |= msk & (blockType << lsb);
	}
	
	/**
	 * Convenience method to get the series from the block subtype.
	 * @return Series obtained from the block's subtype.
	 */
	public Series getSeries(){
		return getSubType().getSeries();
	}

	/**
	 * Gets the tile at the bottom row of this block's clock region in this block's tile column.
	 * @return The bottom tile, or null if no clock region is set.
	 */
	public Tile getBottomTile(){
		if(clockRegion == null) return null;
		int row = clockRegion.getLowerRight().getRow();
		return clockRegion.getDevice().getTile(row, getTileColumn());
	}

	/**
	 * Gets the tile at the top row of this block's clock region in this block's tile column.
	 * @return The top tile, or null if no clock region is set.
	 */
	public Tile getTopTile(){
		if(clockRegion == null) return null;
		int row = clockRegion.getUpperLeft().getRow();
		return clockRegion.getDevice().getTile(row, getTileColumn());
	}
	
	/**
	 * Creates a new block derived from col/row of this block using the specified sub type.
	 * The frame apertures are initialized according to the provided column and the referring
	 * row/top-bottom encodings of the block which created it.
	 * @param subType The type of the new block.
	 * @param column The column of the new block.
	 * @return A new block with the aforementioned criteria.
	 */
	protected final Block createBlock(BlockSubType subType, int column){
		// The copy goes through setSubType, so this block must already have a sub type or this
		// throws.
		Block block = new Block(this);
		Series series = block.getSeries();
		// The block type is set to BRAM content whatever sub type is passed.
		block.setBlockType(BlockType.BRAM_CONTENT.getBlockTypeEncoding(), series);
		// This must come before initFrames, because it allocates the frame array whose length
		// initFrames loops over. The series used above comes from the sub type copied from this
		// block.
		block.setSubType(subType);
		block.setColumn(column, series);
		block.setRow(getRow(series), series);
		block.setTopBotBit(getTopBotBit(series), series);
		block.initFrames();
		return block;
	}

	/**
	 * Fills every frame slot with a new frame addressed at this block's address plus its index.
	 */
	protected final void initFrames(){
		int blockAddr = getAddress();
		Series series = getSeries();
		for(int i=0; i < getFrameCount(); i++){
			// The frame index is ORed into the block address rather than added. This gives
			// distinct frame addresses only while those low bits of the block address are zero;
			// for example, 0x00420000 | 3 gives 0x00420003.
			setFrame(i, new Frame(series, blockAddr | i));
		}
	}
	
	/**
	 * Gets an array of configuration frames that the block encompasses. 
	 * @return An array configuration frames in this block.
	 */
	public Frame[] getFrames() {
		if(subType == null){
			throw new RuntimeException("ERROR: Cannot get frames from block at address "
					+ "0x" + Integer.toHexString(address) + ", block sub type is unknown.");
		}
		return frames;
	}

	/**
	 * Returns the frame at the provided index.
	 * @param i The index of the frame requested.
	 * @return The frame at the specified index.
	 */
	public Frame getFrame(int i){
		return getFrames()[i];
	}
	
	/**
	 * Returns the number of frames in this block. 
	 * @return The number of frames in this block.
	 */
	public int getFrameCount(){
		// Frames stay null until a sub type is set, so this throws a NullPointerException instead
		// of the descriptive error from getFrames.
		return frames.length;
	}
	
	/**
	 * Sets the frame at the specified index location and returns the previous frame.
	 * @param i The index of the frame to be set.
	 * @param frame The frame to replace the data of the previous at index i.
	 * @return The previous frame at index i.
	 */
	public Frame setFrame(int i, Frame frame){
		// An out-of-range index throws before anything is replaced.
		Frame prev = getFrames()[i];
		getFrames()[i] = frame;
		return prev;
	}
	
	/**
	 * Copies the data from the passed in block's frames to this block.
	 * @param refBlock The reference block to copy data from.
	 * @return True if the data was different and changed, false if data was the same.
	 */
	public boolean copyFrameData(Block refBlock){
		boolean changed = false;
		Frame[] ourFrames = getFrames();
		Frame[] theirFrames = refBlock.getFrames();
		
		if(ourFrames == null || theirFrames == null) return false;
		// If the frame counts differ, nothing is copied and false is returned.
		if(ourFrames.length != theirFrames.length) return false;
		
		for(int i=0; i < ourFrames.length; i++){
			// The non-short-circuit |= makes sure every frame is copied, even after one has
			// already reported a change.
			changed |= ourFrames[i].copyWords(theirFrames[i]);
		}
		return changed;
	}
	
	/**
	 * Grabs the bit associated with the given location within the given tile of this block.
	 * @param loc The location to be queried.
	 * @param tile The tile to be accessed.
	 * @return Return the value of this bit.
	 */
	public int getBit(BitLocation loc, Tile tile){
		Frame frame = getFrame(loc.getFrameIdx());
		int offset = Frame.a(tile);
		int bitOffset = loc.getBitIdx() + (offset << 3);
		if(frame.a(loc.getBitIdx())) bitOffset = loc.getBitIdx();
		return frame.getBit(bitOffset);
	}
	
	/**
	 * Updates the bit in this block that corresponds to a given location and tile. 
	 * @param loc The location to be queried.
	 * @param tile The tile to be accessed.
	 * @param val The value with which to update the bit.
	 * @return True if the data had to change, false if the value did not.
	 */
	public boolean updateBit(BitLocation loc, Tile tile, int val){
		return updateBit(loc, tile, val, null);
	}
	
	/**
	 * Updates the bit in this block that corresponds to a given location and tile.
	 * Sanity checks with a reference block if there was a bit mismatch.
	 * Will only report if there actually is a mismatch.
	 * @param loc The location to be queried.
	 * @param tile The tile to be accessed.
	 * @param val The value with which to update the bit.
	 * @param refBlock The reference block used for validating the bit.
	 * @return True if the frame's data bit had to change, false if no change was necessary.
	 */	
	public boolean updateBit(BitLocation loc, Tile tile, int val, Block refBlock){
		Frame frame = getFrame(loc.getFrameIdx());
		int offset = Frame.a(tile);
		// The tile offset is scaled by 8 before being added. For example, bit index 5 with offset
		// 2 gives 5 + 16 = 21.
		int bitOffset = loc.getBitIdx() + (offset << 3);
		// When frame.a reports true for the bit index, the tile offset is ignored and the raw bit
		// index is used, so every tile maps to the same bit.
		if(frame.a(loc.getBitIdx())) bitOffset = loc.getBitIdx();
		// Inverted locations store the complement of the low bit of val, so 1 becomes 0 and 0
		// becomes 1. Non-inverted values are passed through unmasked.
		val = (loc.isInverted() ? ~val & 1 : val);
		if(refBlock != null){
			Frame refFrame = refBlock.getFrame(loc.getFrameIdx());
			// The reference is compared against the value after inversion. A mismatch is only
			// printed, and the bit is still written below.
			if(refFrame.getBit(bitOffset) != val){
				System.err.println("Bit Mismatch: " + tile + " " + loc + ", reference=" + refFrame.getBit(bitOffset) + ", set value=" + val);
			}
		}
		return frame.setBit(bitOffset, val);
	}
	
	@Override
	public String toString(){
		// This needs a clock region, or it throws a NullPointerException. A top-bottom bit of 0 is
		// shown as TOP, and only for Series7.
		Series series = clockRegion.getDevice().getSeries();
		String topOrBot = FAR.getTopBotBit(address, series) == 0 ? "TOP" : "BOT";
		return BlockType.values[FAR.getBlockType(address, series)] + 
			     "/" + subType.getTileTypeEnum() + 
			     ((series == Series.Series7) ? topOrBot : "") + 
			     "(r=" + FAR.getRowAddress(address, series) + 
			     ",c=" + FAR.getColumnAddress(address, series) + ")";
	}		
}
