/*
 * Lists the site types that sites report through getSiteTypeEnum.
 */
package com.ellarel.rapidwright.device;

/**
 * The site types of the devices.
 */
public enum SiteTypeEnum {
    SLICEL,
    SLICEM,
    IOB33;
}
