/*
 * Precomputes, for each series, the shifted masks and low bits of the block type, row and column
 * fields of a frame address, plus an optional top/bottom bit. FAR applies these masks and shifts
 * to pull fields out of an address.
 */
package com.ellarel.rapidwright.device;

/**
 * The device series, each with the layout of the fields in its frame address register.
 * Versal uses the same layout as UltraScale+ without a top/bottom bit: block type 26:24,
 * row 23:18, column 17:8 above an 8-bit minor address.
 */
public enum Series {
    /**
     * Series7 alone has a top/bottom bit, at bit 22; the others pass -1 for none. Its row field is
     * 5 bits wide, one less than in the other series.
     */
    Series7(23, 3, 17, 5, 7, 10, 22),
    UltraScale(23, 3, 17, 6, 7, 10, -1),
    UltraScalePlus(24, 3, 18, 6, 8, 10, -1),
    Versal(24, 3, 18, 6, 8, 10, -1);

    private final int blockTypeLSB;
    private final int blockTypeMask;
    private final int rowLSB;
    private final int rowMask;
    private final int columnLSB;
    private final int columnMask;
    private final int topBotBitLSB;

    Series(int blockTypeLSB, int blockTypeBits, int rowLSB, int rowBits, int columnLSB, int columnBits,
            int topBotBitLSB) {
        this.blockTypeLSB = blockTypeLSB;
        // Each mask is a run of ones of the given width moved up to the low bit: the Series7 row
        // field, 5 bits at 17, gives 31 << 17 = 0x3E0000.
        this.blockTypeMask = ((1 << blockTypeBits) - 1) << blockTypeLSB;
        this.rowLSB = rowLSB;
        this.rowMask = ((1 << rowBits) - 1) << rowLSB;
        this.columnLSB = columnLSB;
        this.columnMask = ((1 << columnBits) - 1) << columnLSB;
        this.topBotBitLSB = topBotBitLSB;
    }

    /** @return The mask of the block type field. */
    public int getBlockTypeMask() {
        return blockTypeMask;
    }

    /** @return The lowest bit of the block type field. */
    public int getBlockTypeLSB() {
        return blockTypeLSB;
    }

    /** @return The mask of the row field. */
    public int getRowMask() {
        return rowMask;
    }

    /** @return The lowest bit of the row field. */
    public int getRowLSB() {
        return rowLSB;
    }

    /** @return The mask of the column field. */
    public int getColumnMask() {
        return columnMask;
    }

    /** @return The lowest bit of the column field. */
    public int getColumnLSB() {
        return columnLSB;
    }

    /** @return True if the frame address holds a top/bottom bit. */
    public boolean hasTopBotBit() {
        return topBotBitLSB >= 0;
    }

    /** @return The mask of the top/bottom bit, 0 when there is none. */
    public int getTopBotBitMask() {
        // The check matters because Java masks shift counts to five bits, so 1 << -1 would give
        // bit 31 rather than no bit.
        return hasTopBotBit() ? 1 << topBotBitLSB : 0;
    }

    /** @return The position of the top/bottom bit, -1 when there is none. */
    public int getTopBotBitLSB() {
        return topBotBitLSB;
    }
}
