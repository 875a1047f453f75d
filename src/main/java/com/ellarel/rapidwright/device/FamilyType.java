/*
 * Lists the families a part name can resolve to; PartNameTools maps each one to a series.
 */
package com.ellarel.rapidwright.device;

/**
 * The device families that part names are sorted into.
 */
public enum FamilyType {
    ARTIX7,
    KINTEX7,
    VIRTEX7,
    ZYNQ,
    KINTEXU,
    VIRTEXU,
    KINTEXUPLUS,
    VIRTEXUPLUS,
    ZYNQUPLUS,
    VERSAL;
}
