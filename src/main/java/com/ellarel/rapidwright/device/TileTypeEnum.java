/*
 * Tile type names; c.a turns each tile type name it reads into one of these with valueOf.
 */
package com.ellarel.rapidwright.device;

/**
 * The tile types of the devices.
 */
public enum TileTypeEnum {
    INT,
    CLBLM_L,
    LIOB33,
    BRAM_L,
    NULL;
}
