package com.ellarel.rapidwright.device;

import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.ellarel.rapidwright.util.FileTools;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is the central location for all the part content.  Loaded devices are
 * cached and shared, so it is recommended to maintain a reference to this
 * {@link Device} object throughout the life of your application.
 */
public class Device implements Serializable {
    /** Name of the framework */
    public static final String FRAMEWORK_NAME = "RapidWright";
    public static final int RAPIDWRIGHT_YEAR_VERSION = 2023;
    public static final int RAPIDWRIGHT_QUARTER_VERSION = 1;
    public static final int RAPIDWRIGHT_MINOR_VERSION = 3;
    /*** The version of RapidWright this source code represents */
    public static final String RAPIDWRIGHT_VERSION = RAPIDWRIGHT_YEAR_VERSION + "." + RAPIDWRIGHT_QUARTER_VERSION
            + "." + RAPIDWRIGHT_MINOR_VERSION;
    /*** The version of the current device file format(s) expected */
    public static final String DEVICE_FILE_VERSION = "0.8.1";
    /*** The version of the current device cache file format(s) expected */
    public static final String DEVICE_CACHE_FILE_VERSION = "0.1.0";
    /*** The version of RapidWright and device file in the form: "RapidWright vX.Y.Z\n device vA.B.C" */
    public static final String FRAMEWORK_NAME_AND_VERSION = FRAMEWORK_NAME + " v" + RAPIDWRIGHT_VERSION + "\n device v" + DEVICE_FILE_VERSION;
    /*** AWS F1 FPGA Part */
    public static final String AWS_F1 = "xcvu9p-flgb2104-2-i";
    /*** PYNQ Z1 FPGA Part */
    public static final String PYNQ_Z1 = "xc7z020clg400-1";
    /*** KCU105 FPGA Part */
    public static final String KCU105 = "xcku040-ffva1156-2-e";
    /*** Empty array of sites to return instead of null */
    private static final Site[] EMPTY_SITES = new Site[0];

    /** If true (set via environment variable), suppress informational messages to stderr. */
    public static final String RW_QUIET_MESSAGE = "RW_QUIET_MESSAGE";
    /**
     * Read once when the class loads. The field is public and mutable, so it can also be switched
     * at run time.
     */
    public static boolean QUIET_MESSAGE = System.getenv(RW_QUIET_MESSAGE) != null;

    /** The private static cache of devices to ensure the same device is not loaded more than once into memory */
    private static final HashMap<String,Reference<Device>> DEVICE_CACHE = new HashMap<>();
    /** The collection of 2D tiles making up the FPGA */
    private int rows;
    private int columns;
    private Tile [][] tileGrid;
    /** The name of the device */
    private String name;
    /** Map of all sites by name in the device/part */
    private Map<String,Site> sitesByName;
    /** Map of all tiles in the device/part */
    private Map<String,Tile> tilesByName;
    /** Collection of all tile types in the device/part */
    private m[] tileTypes;
    /** Map of tile type enums to tile type objects */
    private Map<TileTypeEnum,m> tileTypeMap;
    /** All nodes contained in the device tile by tile */
    private l [] nodeInfos;
    /** Device specific metadata */
    protected f deviceInfo;
    /** All site types contained in the device */
    private j[] siteTypes;
    private Map<SiteTypeEnum,j> siteTypeMap;
    /** A collection of all clock regions in the device */
    private ClockRegion[][] clockRegions;
    private SLR[] slrs;
    /** A mapping of clock regions to easily find clock region of given tile */
    private Map<String, ClockRegion> clockRegionByTileName;
    /** All packages available on the device */
    private HashMap<String,Package> packages;
    /** Custom-purpose flag read from the device file */
    private boolean flagSet = false;
    private int masterSlrIndex;
    private Map<Integer, SLR> slrByConfigOrder;
    private Map<Tile,Integer> tileClockRegionIds;
    private Map<Tile, Integer> tileSlrIds;
    /** List of all sites grouped by type, lazily initialized as requested */
    private ArrayList<Site[]> sitesByType;

    /** Active package shortcut **/
    private Package activePackage = null;
    private Map<TileTypeEnum, Tile> arbitraryTileByType;

    /** Map of tile root names (e.g. INT_X0Y0) to all tiles with that root name naively 
     *  indexed by its column and row.  To avoid complications with devices with
     *  irregular rows and columns, the caller must check that the return value in 
     *  non-null before access.
     */
    private Map<String, Tile[][]> tilesByRootName;

    private static Map<String,String[]> versalSlrOverrides;
    /** For each Tile, provide an int[] where each index is the Wire index
     *  in the tile and the value is the Node index encoded with the wire's position
     *  in that node.*/
    private Map<Tile,int[]> wireToNodeCache = null;
    /**
     * Guards only the wire-to-node cache, independently of the DEVICE_CACHE lock.
     */
    private final Object cacheLock = new Object();

    /**
     * Constructs an empty {@link Device} and initializes the members.
     */
    public Device() {
        name = null;
        sitesByName = new HashMap<String,Site>();
        sitesByType = null;
        tileTypeMap = new HashMap<TileTypeEnum,m>();
        siteTypeMap = new HashMap<SiteTypeEnum,j>();
        packages = new HashMap<String,Package>();
        tileClockRegionIds = new HashMap<Tile,Integer>();
        tileSlrIds = new HashMap<Tile,Integer>();
    }

    /**
     * This static method creates and initializes a new {@link Device} object from a
     * {@link Part} reference.  To avoid creation of the expensive device object, only a single instance
     * is maintained at any given time and kept as long as the reference is valid.
     * @param part The reference for which to initialize a {@link Device} object.
     * @return A reference to an initialized device object for the given part.
     */
    public static Device getDevice(Part part) {
        Device d;
        synchronized (DEVICE_CACHE) {
            // The cache is keyed by device name, not the full part name, so parts sharing a device
            // share one instance. A cleared soft reference causes a fresh load from the device
            // file.
            d = DEVICE_CACHE.compute(part.getDevice(), (k, v) -> {
                if (v == null || v.get() == null) {
                    Device device = new Device();
                    device.readDevice(getDeviceStream(part));
                    v = new SoftReference<>(device);
                }
                return v;
            }).get();
            // Set the active package in case a different part from the same device is requested
            d.setActivePackage(part.getPkg());
        }
        return d;
    }

    /**
     * Throws rather than returning null, so callers always receive an open stream.
     */
    private static InputStream getDeviceStream(Part part) {
        String resourceName = FileTools.getDeviceResourceName(part);
        InputStream stream = FileTools.getRapidWrightResourceInputStream(resourceName);
        if (stream == null) {
            throw new RuntimeException("ERROR: Device for part " + part.getName()
                    + " could not be found, be sure it is spelled correctly\n"
                    + "and that the device file is available in RapidWright.");
        }
        return stream;
    }

    /**
     * This method clears all devices from the private cache of Devices.  This will have
     * no direct effect on previously reference Devices (decoupled from the cache).  However,
     * if none of those exist, all devices previously in the cache will be garbage collected.
     */
    public static void releaseDeviceReferences(){
        synchronized (DEVICE_CACHE) {
            // Only the cache's soft references are dropped; instances already held elsewhere stay
            // usable.
            DEVICE_CACHE.clear();
        }
    }

    /**
     * This method initializes a device from just a string describing the device
     * @param partName The device/part name to create a device type from.
     * @return A reference to an initialized device object for the given part.
     */
    public static Device getDevice(String partName){
        return getDevice(PartNameTools.getPart(partName));        
    }

    /**
     * Allows a callee to set the active package for a device in order perform 
     * site and package pin lookups on the device.
     * @param packageName The package name to set the active package.
     * @return The package associated to the package name set as active.
     */
    public Package setActivePackage(String packageName){
        // An unknown package name sets the active package to null, and package pin lookups then
        // fail until a valid name is set.
        return activePackage = packages.get(packageName);
    }

    /**
     * Gets the currently active package used by the device object for convenience. 
     * @return The currently active package.
     */
    public Package getActivePackage() {
        return activePackage;
    }

    /**
     * Gets the package by name.
     * @param packageName The name of the package to get.
     * @return The requested package or null if not found.
     */
    public Package getPackage(String packageName) {
        return packages.get(packageName);
    }

    /**
     * Gets the collection of packages available on this device.
     * @return The packages contained in this device.
     */
    public Set<String> getPackages(){
        return packages.keySet();
    }

    /**
     * Creates the array where all tiles are stored, indexed [row][column].
     */
    private void createTiles(){
        tileGrid = new Tile[rows][columns];
        for(int r=0; r < rows; r++){
            for(int c=0; c < columns; c++){
                tileGrid[r][c] = new Tile();
                tileGrid[r][c].b(c);
                tileGrid[r][c].a(r);
            }
        }
    }

    /**
     * Retrieves the tile at the given column and row.
     * @param row The row of the tile to retrieve.
     * @param column The column of the tile to retrieve.
     * @return The tile at the specified position.
     */
    public Tile getTile(int row, int column) {
        // Out-of-range coordinates return null instead of throwing.
        if(row < 0 || column < 0 || row > rows-1 || column > columns-1) return null;
        return tileGrid[row][column];
    }

    /**
     * Retrieves the tile object represented by the given tile name.
     * @param tileName The name of the tile object to retrieve.
     * @return The tile object represented by the given tile name or null if there is no match.
     */
    public Tile getTile(String tileName){
        return tilesByName.get(tileName);
    }

    /**
     * Returns the tile object at the given integer ID which is determined by tileColumnRow
     * ordering of the tiles.  If the ID is outside the range of tile IDs, null 
     * is returned.
     * @param id The ID of the tile.
     * @return The tile at the given ID or null if its outside the range of tile IDs.
     */
    public Tile getTile(int id){
        // The id is row * columns + column. For example, with 100 columns, id 250 is row 2, column
        // 50. Negative or too-large ids fall outside the bounds check and return null.
        return getTile(id/columns, id%columns);
    }

    /**
     * Returns a tile of given type within the Device. This is useful when a "dummy" tile
     * is necessary, for example, for creating a dummy site. If multiple tiles of requested tile type
     * exist, returns an arbitrary one. If no tile of requested tile type exists, returns null.
     *
     * @param tte Requested tile type
     * @return Tile of given type or null if not found
     */
    public Tile getArbitraryTileOfType(TileTypeEnum tte){
        if (arbitraryTileByType == null) {
            arbitraryTileByType = new HashMap<>();
        }

        // computeIfAbsent does not store a null result, so a type with no tiles is searched again
        // on every call.
        return arbitraryTileByType.computeIfAbsent(tte, t -> {
            for (Tile[] tRow : tileGrid) {
                for (Tile tile : tRow) {
                    if (tile.getTileTypeEnum() == t) {
                        return tile;
                    }
                }
            }
            return null;
        });
    }

    private void createTileRootNameCache() {
        tilesByRootName = DeviceTools.createTileByRootNameCache(this);
    }

    /**
     * This function will return the Tile with the provided root name and x,y location.  
     * The x and y are relative locations to the tile type.  For example, for INT_X0Y0, 
     * INT tiles for row 0 the first INT tile (on the left of row 0) would have coordinate 0,0.  
     * The second INT tile would be 1,0 and so forth.  If the coordinate is outside of the range 
     * of tiles for that root name, null will be returned.
     * @param rootName The root name of the tile (e.g. INT_X1Y5)
     * @param col The relative column of the tile.
     * @param row The relative row of the tile.
     * @return The tile if a match is found in the array or null if not found.
     */
    public Tile getTile(String rootName, int col, int row){
        if (tilesByRootName == null) {
            createTileRootNameCache();
        }
        Tile[][] ta = tilesByRootName.get(rootName);
        // Rows can have different lengths, so the column bound is checked against each row
        // separately.
        if (ta != null && col >= 0 && row >= 0 && row < ta.length && col < ta[row].length) {
            return ta[row][col];
        }        
        return null;
    }

    /**
     * This function will return the 2D Tile array all with the same root name
     * (e.g. INT_X0Y0). The first index in the array is the row and the second is the column. Tiles are
     * present in rows from edge to edge, but may not be present in columns without the matching
     * root name in all rows. If the root name doesn't exist, null will be returned.  
     *
     * @param rootName The root name of the tile (e.g. INT_X1Y5)
     * @return A 2D array of the requested tiles or null if not found.
     */
    public Tile[][] getTilesByRootName(String rootName){
        if (tilesByRootName == null) {
            createTileRootNameCache();
        }
        return tilesByRootName.get(rootName);
    }

    /**
     * Gets a site from the given a site name.
     * @param name The site name of the site to get in string comprised of the site type and 
     * site location (e.g. SLICE_X0Y0, RAMB18_X1Y0, etc.).
     * @return A reference to the site object matching the name or null if no such site exists.
     */
    public Site getSite(String name){
        return sitesByName.get(name);
    }

    /**
     * Gets the row count on this device (i.e. number of rows of tiles in the fabric).
     * @return The numbers of rows of tiles in the fabric of this device.
     */
    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Returns a 2D grid of all tiles on this device.  
     * @return A 2D grid of all tiles on this device.  This array will be indexed [row][column].
     */
    public Tile[][] getTiles(){
        return tileGrid;
    }

    /**
     * Gets the device/part name for this device.
     * @return The device/part name for the part.
     */
    public String getName() {
        return name;
    }

    public String toString(){
        return getName();
    }

    /**
     * Gets the family type for this device.
     * @return The family type for this part.
     */
    public FamilyType getFamilyType() {
        return PartNameTools.getPart(name).getFamily();
    }

    /**
     * Gets the architecture enum type for this device.  Note: these can vary from the
     * family type, with multiple family types having the same architecture type.
     * @return The architecture type of the part.
     */
    public FamilyType getArchitecture(){
        return PartNameTools.getPart(name).getArchitecture();
    }

    public Series getSeries() {
        return PartNameTools.getSeriesFromFamilyType(getFamilyType());
    }

    /**
     * Gets the site type object for the given type enum. 
     * @param type The type to look up.
     * @return The device specific site type object.
     */
    public final j getSiteType(SiteTypeEnum type){
        return siteTypeMap.get(type);
    }

    /**
     * Gets all tile types for this device.
     * @return A reference to the tile types in this device.
     */
    public final m [] getTileTypes(){
        return tileTypes;
    }

    /**
     * Gets all compatible sites of a given SiteTypeEnum type.  This determines compatible
     * sites using the logic of how certain fixed silicon site types can be used with their
     * site pin routing to implement a variant. A good example of this is when a SLICEL is used 
     * as a SLICEM, the RAM32X1D and RAM64X1D site pins/BELs can be used for control of a 
     * distributed RAM legally.
     * @param compatibleSiteType The superset type of sites to return.
     * @return An array of sites compatible with this site type for this device.
     */
    public Site[] getAllCompatibleSites(SiteTypeEnum compatibleSiteType){
        int countCompatible = 0;
        ArrayList<Site[]> allSites = new ArrayList<Site[]>();
        Site[] sites;
        // Get placement sites of this type
        if((sites = getAllSitesOfType(compatibleSiteType)) != null){
            countCompatible += sites.length;
            allSites.add(sites);
        }
        // Get compatible sites from below (i.e. fixed  sites that are compatible with this site type variant)
        SiteTypeEnum[] belowTypes = Site.a_8[getArchitecture().ordinal()].get(compatibleSiteType);
        if(belowTypes !=  null){
            for(SiteTypeEnum t : belowTypes){
                if((sites = getAllSitesOfType(t)) != null){
                    countCompatible += sites.length;
                    allSites.add(sites);
                }
            }
        }
        if(allSites.size() == 0) return null;
        // Build up list of sites to return
        int index=0;
        // Sites of the exact type come first, followed by each compatible type in table order.
        Site[] ret = new Site[countCompatible];
        for(Site[] arr : allSites){
            for(Site s : arr){
                ret[index] = s;
                index++;
            }
        }
        return ret;
    }

    /**
     * Gets all sites of the given type represented by this device
     * @param type The type of sites to return
     * @return All sites of the given type represented by this device.
     */
    public Site[] getAllSitesOfType(SiteTypeEnum type){
        // Built once on first use and indexed by SiteTypeEnum ordinal. Types with no sites are
        // stored as null and returned as EMPTY_SITES.
        if(sitesByType == null){
            ArrayList<ArrayList<Site>> sba = new ArrayList<ArrayList<Site>>(SiteTypeEnum.values().length);
            for(int i=0; i < SiteTypeEnum.values().length; i++)
                sba.add(new ArrayList<Site>());
            for(int r=0; r < rows; r++){
                for(int c=0; c < columns; c++){
                    for(Site site : tileGrid[r][c].getSites()){
                        sba.get(site.getSiteTypeEnum().ordinal()).add(site);
                    }
                }                
            }

            ArrayList<Site[]> sbt = new ArrayList<Site[]>();
            for(ArrayList<Site> list : sba){
                if(list.size() == 0){
                    sbt.add(null);
                }else{
                    sbt.add(list.toArray(new Site[list.size()]));
                }
            }                            
            // The field is assigned only after every list has been converted.
            sitesByType = sbt;
        }

        Site[] ret = sitesByType.get(type.ordinal());
        return ret == null ? EMPTY_SITES : ret;
    }

    /**
     * Returns the tile type object for a tile type enum.
     * @param name The tile type enum to get a type object.
     * @return The generic tile type for this part.
     */
    public final m getTileType(TileTypeEnum name){
        return tileTypeMap.get(name);
    }

    public final int [] getNodeInfo(int index){
        // Indexes outside the node info range return null instead of throwing.
        if (index<0 || index>= deviceInfo.a().length) return null;
        return deviceInfo.a_6(index);
    }

    protected final l [] getNodeInfos(){
        return nodeInfos;
    }

    protected final f getDeviceInfo(){
        return deviceInfo;
    }

    /**
     * Gets all site types for this device.
     * @return A reference to the site types in this device.
     */
    public final j[] getSiteTypes(){
        return siteTypes;
    }

    /**
     * Gets a {@link Site} object on the active {@link Package} by the package pin name.
     * @param pinName The package pin name to lookup.
     * @return The {@link Site} object that has the package pin name on the current package
     * or null if the pin name doesn't exist on the current package.
     */
    public Site getSiteFromPackagePin(String pinName){
        // Requires an active package; a null active package throws here.
        return activePackage.getSiteFromPackagePin(pinName);
    }

    /**
     * Gets a BEL object from the requested site type and bel name.
     * @param siteType The requested site type.
     * @param belName The requested bel name.
     * @return The requested bel from the given site type and bel name or null if it doesn't exist.
     */
    public BEL getBEL(SiteTypeEnum siteType, String belName){
        return getSiteType(siteType).a_15(belName);
    }

    /**
     * Gets an array of all BEL objects for a given site type.
     * @param siteType The requested site type.
     * @return An array of all BEL objects in the requested site type.
     */
    public BEL[] getBELs(SiteTypeEnum siteType){
        return getSiteType(siteType).a_7();
    }

    /**
     * Gets a flag that may be used to identify state of this instance for some customized purpose.
     * @return Flag that has been set
     */
    public final boolean isFlagSet() {
        return flagSet;
    }

    /**
     * This method creates/populates a hash map that contains references to 
     * any tile in the device using its name.
     */
    private void createTileNameMap(){
        tilesByName = new HashMap<String, Tile>();
        for(Tile[] rows : tileGrid){
            for(Tile t : rows){
                tilesByName.put(t.getName(), t);
            }            
        }
    }
    
    /**
     * Returns the number of clock region rows on the device (this is horizontal).
     * @return The number of rows of clock regions.
     */
    public int getNumOfClockRegionRows(){
    	return clockRegions.length;
    }
    
    /**
     * Returns the number of clock region columns on the device (this is vertical).
     * @return The number of columns of clock regions.
     */
    public int getNumOfClockRegionsColumns(){
    	// Uses the first row's length, so a device with no clock region rows throws here.
    	return clockRegions[0].length;
    }
    
    /**
     * Gets a clock region given it's horizontal row and vertical column.
     * @param row The row location of the requested clock region.
     * @param col The column location of the requested clock region.
     * @return The matching clock region or null if it's outside the range or doesn't exist.
     */
    public ClockRegion getClockRegion(int row, int col){
    	// Each row's length is checked separately, so ragged region rows return null instead of
    	// throwing.
    	if(row < 0 || col < 0 || clockRegions.length <= row) return null;
    	if(clockRegions[row].length <= col) return null;
    	return clockRegions[row][col];
    }
    
    /**
     * Gets a clock region by name
     * @param name The name of the clock region (e.g. X1Y2)
     * @return The requested clock region.
     */
    public ClockRegion getClockRegion(String name){
    	int xp = name.lastIndexOf('X');
    	int yp = name.lastIndexOf('Y');
    	int col = Integer.parseInt(name.substring(xp+1,yp));
    	// "X1Y2" gives column 1 (between the last X and the last Y) and row 2. Unlike
    	// getClockRegion(int, int), out-of-range values throw instead of returning null.
    	int row = Integer.parseInt(name.substring(yp+1));
        return clockRegions[row][col];
    }
    
    /**
     * Gets all clock regions for this device.
     * @return Device clock regions grid as 2D array.
     */
    public ClockRegion[][] getClockRegions(){
    	return clockRegions;
    }
       
    public ClockRegion getClockRegionFromTile(String tileName) {
        return getClockRegionFromTile(getTile(tileName));
    }

    /**
     * This method determines the clock region a specified tile belongs to.
     * @param tile The tile to find the corresponding clock region.
     * @return The clock region of the specified tile or null if no clock region maps to the given tile.
     */
    public ClockRegion getClockRegionFromTile(Tile tile){
        Integer clockRegionId;
        if ((clockRegionId = tileClockRegionIds.get(tile)) != null) {
            // The id packs the clock region row in bits 8 to 15 and the column in bits 0 to 7.
            // Tiles without a stored id fall back to the corner-rectangle scan below.
            return getClockRegion((clockRegionId>>>8)&0xFF, clockRegionId&0xFF);
        }

        // Setup cache of clock regions by tile name
    	if(clockRegionByTileName == null){
    		clockRegionByTileName = new HashMap<>();
    		for (ClockRegion[] crArray : getClockRegions()) {
    			for (ClockRegion cr : crArray) {
        			Tile ul = cr.getUpperLeft();
        			Tile br = cr.getLowerRight();
                    // Regions missing a corner tile cover no known tiles and are skipped.
                    if (ul == null || br == null) continue;
        			int startcol = ul.getColumn();
        			int endcol = br.getColumn();
        			int startrow = ul.getRow(); 
        			int endrow = br.getRow();
        			for(int c = startcol; c <= endcol; c++){
        				for(int r = startrow; r <= endrow; r++){
        					clockRegionByTileName.put(getTile(r, c).getName(), cr);
        				}
        			}
        		}
        	}
    	}
    	
    	// Returns null for a tile that lies inside no region's rectangle.
    	return clockRegionByTileName.get(tile.getName());
    } 
    
    /**
     * Returns the number of SLRs on the device.
     * @return The number of SLRs.
     */
    public int getNumOfSLRs(){
    	return slrs.length;
    }

    /**
     * Gets an SLR object given it's index.
     * @param index The SLR index.
     * @return The SLR object.
     */
    public SLR getSLR(int index){
    	// There is no bounds check, so an index outside 0 to getNumOfSLRs()-1 throws.
    	return slrs[index];
    }

    
    /**
     * Gets all SLRs for this device.
     * @return The SLRs on the device as a array.
     */
    public SLR[] getSLRs(){
    	return slrs;
    }

    /**
     * Determines the node on a tile from the given longwired (i.e. Tile Name +Slash + Wire Name , like INT_X40Y57/ER1BEG2 ) input.
     * @param longWire The longwired represented by Tile Name +Slash + Wire Name , like INT_X40Y57/ER1BEG2.
     * @return The requested node or null if the Tile name or the Wire name doesn't exist.
     */
    public Node getNode(String longWire){
        // The string must contain '/'. Without it, indexOf returns -1 and substring throws.
        int slashIndex = longWire.indexOf('/');
        String tileName = longWire.substring(0, slashIndex);
        Tile tile = getTile(tileName);
        if (tile == null) return null;
        String wireName = longWire.substring(slashIndex+1);
        Integer wireIndex = tile.getWireIndex(wireName);
        if (wireIndex == null) return null;
        return Node.getNode(tile, wireIndex);
    }

    /**
     * Builds a wire from a tile/wire string.  This allows one to get a single wire object
     * rather than a node representation.
     * @param longWire A tile + slash + wire string (e.g. INT_X3Y4/LOGIC_OUTS0)
     * @return A wire object if the wire exists, otherwise null.
     */
    public Wire getWire(String longWire) {
        int slashIndex = longWire.indexOf('/');
        String tileName = longWire.substring(0, slashIndex);
        Tile tile = getTile(tileName);
        if (tile == null) return null;
        String wireName = longWire.substring(slashIndex+1);
        Integer wireIndex = tile.getWireIndex(wireName);
        if (wireIndex == null) return null;
        return new Wire(tile, wireIndex);
    }    
        
    /**
     * Gets the master SLR on this device
     * @return The master SLR for this device.
     */
    public SLR getMasterSLR(){
    	// Falls back to SLR 0 when the device file flagged no master.
    	return slrs[masterSlrIndex];
    }
    
    /**
     * Gets the SLR from a given configuration order index
     * @param order The provided order index
     * @return The appropriate SLR
     */
    public SLR getSLRByConfigOrderIndex(int order){
    	return slrByConfigOrder.get(order);
    }

    public PIP getPIP(String pipName) {
        return new PIP(pipName, this);
    }

    /**
     * Retrieves the site pin object from a full site pin string in the following form:
     *    {@code SiteName + / + PinName e.g. SLICE_X0Y0/AX }
     * @param name The full site pin string.
     * @return The SitePin object corresponding to the full site pin string or null if either
     * the site name or site pin name are not legal.
     */
    public SitePin getSitePin(String name){
        // The name must contain '/'. Without it, substring throws instead of returning null.
        int delimIndex = name.indexOf('/');
        String siteName = name.substring(0, delimIndex);
        Site site = getSite(siteName);
        if (site == null) return null;

        String pinName = name.substring(delimIndex+1);
        // -1 means the site has no pin with this name.
        if (site.getPinIndex(pinName) == -1) return null;

        return new SitePin(site, pinName);
    }

    public int getSiteTypeCount() {
        return siteTypes.length;
    }

    public int getTileTypeCount() {
        return tileTypes.length;
    }

    private static void initVersalSlrOverrides() {
        String[][] arrays = {
                {"xcvc1502/0", "NULL_X421Y0", "NULL_X0Y529"},
                {"xcvc1702/0", "NULL_X421Y0", "NULL_X0Y529"},
                {"xcvc1802/0", "NULL_X576Y0", "NULL_X0Y506"},
                {"xcvc1902/0", "NULL_X576Y0", "NULL_X0Y529"},
                {"xcvc2602/0", "NULL_X421Y0", "NULL_X0Y552"},
                {"xcvc2802/0", "NULL_X421Y0", "NULL_X0Y552"},
                {"xcve1752/0", "NULL_X421Y0", "NULL_X0Y529"},
                {"xcve2302/0", "NULL_X190Y0", "NULL_X0Y354"},
                {"xcve2602/0", "NULL_X421Y0", "NULL_X0Y552"},
                {"xcve2802/0", "NULL_X421Y0", "NULL_X0Y552"},
                {"xcvh1522/0", "NULL_X659Y0", "NULL_X0Y428"},
                {"xcvh1522/1", "NULL_X659Y429", "NULL_X0Y797"},
                {"xcvh1542/0", "NULL_X659Y0", "NULL_X0Y428"},
                {"xcvh1542/1", "NULL_X659Y429", "NULL_X0Y797"},
                {"xcvh1582/0", "NULL_X659Y0", "NULL_X0Y428"},
                {"xcvh1582/1", "NULL_X659Y429", "NULL_X0Y797"},
                {"xcvh1742/0", "NULL_X659Y0", "NULL_X0Y428"},
                {"xcvh1742/1", "NULL_X659Y429", "NULL_X0Y791"},
                {"xcvh1742/2", "NULL_X659Y792", "NULL_X0Y1160"},
                {"xcvh1782/0", "NULL_X659Y0", "NULL_X0Y428"},
                {"xcvh1782/1", "NULL_X659Y429", "NULL_X0Y791"},
                {"xcvh1782/2", "NULL_X659Y792", "NULL_X0Y1160"},
                {"xcvm1102/0", "NULL_X190Y0", "NULL_X0Y308"},
                {"xcvm1302/0", "NULL_X318Y0", "NULL_X0Y555"},
                {"xcvm1402/0", "NULL_X318Y0", "NULL_X0Y555"},
                {"xcvm1502/0", "NULL_X421Y0", "NULL_X0Y429"},
                {"xcvm1802/0", "NULL_X576Y0", "NULL_X0Y429"},
                {"xcvm2302/0", "NULL_X659Y0", "NULL_X0Y847"},
                {"xcvm2502/0", "NULL_X659Y0", "NULL_X0Y428"},
                {"xcvm2902/0", "NULL_X659Y0", "NULL_X0Y847"},
                {"xcvp1002/0", "XPIO_NIBBLE_SC_7_X48Y0", "NULL_X0Y668"},
                {"xcvp1052/0", "XPIO_NIBBLE_SC_7_X48Y0", "NULL_X0Y668"},
                {"xcvp1102/0", "NULL_X659Y0", "NULL_X0Y847"},
                {"xcvp1202/0", "NULL_X659Y0", "NULL_X0Y428"},
                {"xcvp1402/0", "NULL_X659Y0", "NULL_X0Y847"},
                {"xcvp1502/0", "NULL_X659Y0", "NULL_X0Y428"},
                {"xcvp1502/1", "NULL_X659Y429", "NULL_X0Y791"},
                {"xcvp1552/0", "NULL_X659Y0", "NULL_X0Y428"},
                {"xcvp1552/1", "NULL_X659Y429", "NULL_X0Y797"},
                {"xcvp1702/0", "NULL_X659Y0", "NULL_X0Y428"},
                {"xcvp1702/1", "NULL_X659Y429", "NULL_X0Y791"},
                {"xcvp1702/2", "NULL_X659Y792", "NULL_X0Y1154"},
                {"xcvp1802/0", "NULL_X659Y0", "NULL_X0Y428"},
                {"xcvp1802/1", "NULL_X659Y429", "NULL_X0Y791"},
                {"xcvp1802/2", "NULL_X659Y792", "NULL_X0Y1154"},
                {"xcvp1802/3", "NULL_X659Y1155", "NULL_X0Y1517"},
                {"xcvp2502/0", "NULL_X659Y0", "NULL_X0Y428"},
                {"xcvp2502/1", "NULL_X659Y429", "NULL_X0Y892"},
                {"xcvp2802/0", "NULL_X659Y0", "NULL_X0Y428"},
                {"xcvp2802/1", "NULL_X659Y429", "NULL_X0Y791"},
                {"xcvp2802/2", "NULL_X659Y792", "NULL_X0Y1154"},
                {"xcvp2802/3", "NULL_X659Y1155", "NULL_X0Y1618"},
                {"xqrvc1902/0", "NULL_X576Y0", "NULL_X0Y529"},
                {"xqvc1702/0", "NULL_X421Y0", "NULL_X0Y529"},
                {"xqvc1902/0", "NULL_X576Y0", "NULL_X0Y529"},
                {"xqvm1402/0", "NULL_X318Y0", "NULL_X0Y555"},
                {"xqvm1802/0", "NULL_X576Y0", "NULL_X0Y429"},
        };
        versalSlrOverrides = new HashMap<>();
        for (String[] arr: arrays)
            versalSlrOverrides.put(arr[0], arr);
    }

    /**
     * This method parses a new device object from a serialized kryo stream.
     * @param deviceData The stream of the serialized device data.
     * @return True once the device data has been loaded; errors are thrown.
     */
    private boolean readDevice(InputStream deviceData) {
        try (Input in = FileTools.getKryoZstdInputStream(deviceData)) {
            String fileVersion = in.readString();
            // The file version must match exactly; any other version stops the load.
            if(!fileVersion.equals(DEVICE_FILE_VERSION)){
                throw new RuntimeException("Error, the current version of RAPIDWRIGHT is not compatible with the "
                        + "device file(s) present on this installation.  This is likely due to a mismatch between "
                        + "RapidWright code and the API Library Jar.  Please run 'gradlew update_jars' to get the latest "
                        + "RapidWright API Library jar..\nCurrent RAPIDWRIGHT device file version: " + DEVICE_FILE_VERSION + 
                        ", existing device file version: " + fileVersion+".");
            }
            String partName = in.readString();
            Part part = PartNameTools.getPart(partName);
            // Uses the device name rather than the part name so that getName matches the cache
            // key. A name PartNameTools does not recognize is kept as read.
            name = (part == null) ? partName : part.getDevice();
            rows = in.readInt();
            columns = in.readInt();
            flagSet = in.readBoolean();

            // Every read below follows the stream's fixed order. Site types must be read before
            // tile types, because tile types are built from them.
            deviceInfo = c.a_5(in);
            nodeInfos = c.a(in);
            siteTypes = c.a_6(in);
            for (j t: siteTypes) {
                // Entries that are null, or that have no enum, are left out of the map.
                if (t == null || t.a_4() == null) continue;
                siteTypeMap.put(t.a_4(), t);
            }
            tileTypes = c.a(in, siteTypes);
            for (m t: tileTypes) {
                tileTypeMap.put(t.a(), t);
            }
            // The grid must exist before per-tile data is read. Tiles are read row by row in grid
            // order.
            createTiles();
            tilesByName = new HashMap<>();
            String[] referenceStrings = FileTools.readStringArray(in);
            for(Tile[] tRow : tileGrid){
                for(Tile t : tRow){
                    t.a(this);

                    int header = in.readInt();
                    int prohibitBits = header;
                    Integer regionIds = null;
                    // First header: if the high bit is set, an index into referenceStrings follows
                    // and names this tile's type. The whole header, high bit included, is kept as
                    // prohibitBits.
                    if ((header & 0x80000000) == 0x80000000) {
                        TileTypeEnum tileTypeEnum = TileTypeEnum.valueOf(referenceStrings[in.readInt()]);
                        t.a(tileTypeMap.get(tileTypeEnum));
                    }
                    header = in.readInt();
                    // Second header: if the high bit is set, it is cleared and one extra int follows,
                    // holding the clock region and SLR ids decoded below.
                    if ((header & 0x80000000) == 0x80000000) {
                        header &= 0x7FFFFFFF;
                        regionIds = in.readInt();
                    }
                    c.a(prohibitBits, t, referenceStrings, header);
                    tilesByName.put(t.getName(), t);
                    t.getWireCount(); // Result unused; called for its side effects

                    if (regionIds != null) {
                        // Bit 30 marks a clock region id in the low 16 bits. For example,
                        // 0x40000203 gives id 0x0203, which getClockRegionFromTile reads as row 2,
                        // column 3.
                        if ((regionIds&(1<<30)) == (1<<30)) {
                            int crId = regionIds&0xFFFF;
                            tileClockRegionIds.put(t, crId);
                        }
                        // Bit 29 marks an SLR id in bits 16 to 23. For example, 0x20010000 gives
                        // SLR 1.
                        if ((regionIds&(1<<29)) == (1<<29)) {
                            int slrId = (regionIds>>>16)&0xFF;
                            tileSlrIds.put(t, slrId);
                        }
                    }
                }
            }

            for (Tile[] tArray : tileGrid) {
                for (Tile t : tArray) {
                    // The site count comes from the tile type, and the stream holds three ints per
                    // site in the type's site order. Tiles with no sites get null instead of an
                    // empty array.
                    int numSites = t.a_6().a_4().length;
                    if (numSites == 0) {
                        t.a((Site[]) null);
                        continue;
                    }
                    Site[] sites = new Site[numSites];
                    for (int i = 0; i < numSites; i++) {
                        Site s = new Site();
                        int w = in.readInt();
                        s.b(w);
                        // Only the low 28 bits of w are used for the name lookup, while the full
                        // value is passed to s.b.
                        s.a(c.a(referenceStrings, w&0xFFFFFFF, in.readInt()));
                        s.a(t.a_6().a_4()[i]);
                        s.a(t);
                        s.a(i);
                        s.a_6 = in.readInt();
                        sites[i] = s;
                        sitesByName.put(sites[i].getName(),sites[i]);
                    }
                    t.a(sites);
                }
            }

            int crRows = in.readInt();
            int crColumns = in.readInt();
            clockRegions = new ClockRegion[crRows][crColumns];
            for(int r=0; r < crRows; r++){
                for(int c=0; c < crColumns; c++){
                    ClockRegion cr = new ClockRegion();
                    // Corner tiles are stored as tile ids. An id outside the grid yields a null
                    // corner.
                    Tile ul = getTile(in.readInt());
                    Tile lr = getTile(in.readInt());
                    cr.b(c);
                    cr.a(r);
                    cr.a("X" + c + "Y" + r);
                    cr.a(ul);
                    cr.b(lr);
                    clockRegions[r][c] = cr;
                }
            }

            int slrCount = in.readInt();
            slrs = new SLR[slrCount];
            slrByConfigOrder  = new HashMap<Integer, SLR>();
            for(int i = 0; i < slrCount; i++){
            	SLR slr = new SLR();
            	Tile lowerLeft = getTile(in.readInt());
            	Tile upperRight = getTile(in.readInt());
            	// The master flag is stored as an int, with 1 meaning master. If no SLR is
            	// flagged, masterSlrIndex stays 0; if several are, the last one wins.
            	boolean master = in.readInt() == 1;
            	int configOrder = in.readInt();
            	slr.a(i);
            	slr.a(master);
            	slr.a(lowerLeft);
            	slr.b(upperRight);
                slr.d(configOrder);
            	slrs[i] = slr;
            	if(master) masterSlrIndex = i;
                // Duplicate config order values overwrite earlier entries.
                slrByConfigOrder.put(configOrder, slr);
            }

            // Versal SLR corner tiles are taken from a fixed table keyed by device name and SLR index
            Series series = getSeries(); 
            // This must run before clock regions are assigned to SLRs, because that step tests
            // containment against these corners. Every Versal device loaded needs a table entry
            // for each of its SLR indexes, keyed as "<name>/<index>".
            if (series == Series.Versal) {
                // The static table is shared across devices and is built once, under the class
                // lock.
                synchronized (Device.class) {
                    if (versalSlrOverrides == null) {
                        initVersalSlrOverrides();
                    }
                }

                for (int i=0; i < slrCount; i++) {
                    SLR slr = getSLR(i);
                    String[] override = versalSlrOverrides.get(getName() + "/" + i);
                    // Entry [1] replaces the corner that was read first from the stream, and entry
                    // [2] replaces the second.
                    slr.a(getTile(override[1]));
                    slr.b(getTile(override[2]));
                }
            }

            // Necessary to associate clock regions to their corresponding SLR
            for(int r=0; r < crRows; r++){
                for(int c=0; c < crColumns; c++){
                	ClockRegion cr = clockRegions[r][c];
                	// A region belongs to the first SLR that contains its approximate center tile.
                	// Regions whose center lies in no SLR are left without an SLR.
                	Tile t = cr.getApproximateCenter();
                    // Skip clock regions without a center tile
                    if (t == null) continue;
                	for(SLR slr : slrs){
                		if(slr.containsTile(t)){
                			cr.a(slr);
                			slr.a(cr);
                			break;
                		}
                	}
                }
            }

            // Once we have clock regions in each slr, we can compute the number of rows and columns in
            // the SLR
            for(SLR slr : slrs) {
            	// This depends on the association above. Rows and columns are counted as distinct
            	// values, so an SLR with regions in rows 0 to 3 and columns 0 to 4 gets 4 rows and
            	// 5 columns.
            	Set<Integer> rs = new HashSet<Integer>();
            	Set<Integer> cs = new HashSet<Integer>();
                for(ClockRegion cr : slr.getClockRegions()) {
                	rs.add(cr.getRow());
                	cs.add(cr.getColumn());
                }
                slr.c(cs.size());
                slr.b(rs.size());
            }
                            
            int packageCount = in.readInt();
            for(int i = 0; i < packageCount; i++){
                String packageName = in.readString();
                int packagePinCount = in.readInt();
                Package pkg = new Package(this, packageName);
                packages.put(pkg.getName(), pkg);
                String[] packagePinNames = FileTools.readStringArray(in);
                pkg.a(packagePinNames);
                int packagePinMapCount = in.readInt();
                for(int j=0; j < packagePinMapCount; j++){
                    String pinName = in.readString();
                    String siteName = in.readString();
                    // "0" marks a pin with no site. A BEL name follows in the stream only when the
                    // site resolved, so reader and writer must agree on which site names exist.
                    Site s = siteName.equals("0") ? null : getSite(siteName);
                    BEL b = null;
                    if(s!=null) { 
                        String belName = in.readString();
                        b = s.getBEL(belName);
                    }
                    PackagePin p = pkg.a(pinName, s, b, in.readString());
                    p.a(in.readString());
                    p.b(in.readString());
                    p.a(in.readInt());
                    int bankNum = in.readInt();
                    // -1 marks an absent bank number, and the pin's field is then left unset.
                    if(bankNum != -1) p.a(Integer.valueOf(bankNum));
                    bankNum = in.readInt();
                    if(bankNum != -1) p.b(Integer.valueOf(bankNum));
                }
                int numPackagePinsInBanks = in.readInt();
                for(int j=0; j < numPackagePinsInBanks; j++){
                   pkg.a(in.readString());
                }
                int bankCount = in.readInt();
                for(int j=0; j < bankCount; j++){
                    IOBank bank = new IOBank();
                    bank.a(in.readString());
                    bank.b(in.readString());
                    bank.a(in.readInt());
                    int pbCount = in.readInt();
                    for(int k=0; k < pbCount; k++){
                        PackagePin p = pkg.getPackagePin(in.readString());
                        bank.a(p);
                    }
                    int nbCount = in.readInt();
                    for(int k=0; k < nbCount; k++){
                        bank.c(in.readString());
                    }
                    pkg.a(bank);
                }
            }

            createTileNameMap();
        }
        return true;
    }
    
    /**
     * Gets all tiles associated to a device.
     * @return All tiles on the device.
     */
    public Collection<Tile> getAllTiles(){
    	return tilesByName.values();
    }

    /**
     * Gets a device stream's version but leaves it uninitialized (i.e. quick look at the version)
     * @param p The part to get the version for.
     * @return The device file version string.
     */
    public static String getDeviceVersion(Part p) {
        // Reads only the leading version string, without building the device.
        try (Input in = FileTools.getKryoZstdInputStream(getDeviceStream(p))) {
            return in.readString();
        }
    }

    public static List<String> getAvailableDevices() {
        ArrayList<String> devicesNamesAvailable = new ArrayList<>();
        String fileSuffix = "_db.dat";
        String rapidwrightPath = FileTools.getRapidWrightPath();
        String deviceFolderPath = rapidwrightPath + File.separator + FileTools.getDeviceFolderResourceName();
        File deviceFolder = new File(deviceFolderPath);
        if (deviceFolder.exists()) {
            for(String familyDir : deviceFolder.list()) {
                File dir = new File(deviceFolder.getAbsolutePath()+File.separator + familyDir);
                // Only subdirectories are scanned, and only files ending in the suffix count as
                // devices.
                if(dir.isFile()) continue;
                for(String fileName : dir.list()) {
                    if (!fileName.endsWith(fileSuffix)) continue;
                    String deviceName = fileName.replace(fileSuffix, "");
                    devicesNamesAvailable.add(deviceName);
                }
            }
        } else{
            System.out.println("WARNING: Couldn't access device directory: " + deviceFolderPath);
        }
        return devicesNamesAvailable;
    }

    /**
     * This may be called by a user to remove the illegal reflective warning from the console.
     * Any failure is silently ignored.
     */
    public static void quietReflectiveAccessWarning() {
        // Every failure is swallowed, so on runtimes without these internal classes this does
        // nothing.
        try {
            // This code makes the logger null so the reflection warnings go away
            // Retrieve Unsafe class and theUnsafe field:
            Class<?> clsUnsafe = Class.forName("sun.misc.Unsafe");
            Field fieldUnsafe = clsUnsafe.getDeclaredField("theUnsafe");
            fieldUnsafe.setAccessible(true);
            Object objUnsafe = fieldUnsafe.get(null);
            
            // Retrieve IllegalAccessLogger class and logger field:
            Class<?> clsLogger = Class.forName("jdk.internal.module.IllegalAccessLogger");
            Field fieldLogger = clsLogger.getDeclaredField("logger");
            
            // Get logger field offset:
            Method methStaticFieldOffset = clsUnsafe.getMethod("staticFieldOffset", Field.class);
            Object objOffset = methStaticFieldOffset.invoke(objUnsafe, fieldLogger);
            
            // Set logger to null to avoid warnings:
            Method methPutObject = clsUnsafe.getMethod("putObjectVolatile", Object.class, long.class, Object.class);
            methPutObject.invoke(objUnsafe, clsLogger, objOffset, null);
            
        } catch (Exception e) {
            // Ignore any exceptions
        }
        
    }

    private boolean readCacheFile(String filename) {
        try (Input in = FileTools.getKryoZstdInputStream(filename)) {
            String fileVersion = in.readString();
            // A version mismatch returns false, so the caller rebuilds the cache and rewrites the
            // file in the current format.
            if(!DEVICE_CACHE_FILE_VERSION.equals(fileVersion)){
                return false;
            }   
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                Tile tile = getTile(in.readInt());
                if(tile == null){
                    // Unknown tile address, discard the partially loaded cache
                    wireToNodeCache.clear();
                    return false;
                }
                
                int offset = in.readInt();
                int length = in.readInt();
                // Entries before offset were all zero when written and are not stored, so they
                // stay zero here. The array keeps its full original length of offset + length.
                int[] array = new int[offset+length];
                for (int j = offset; j < offset+length; j++) {
                    array[j] = in.readInt();
                }
                wireToNodeCache.put(tile, array);                    
            }
        } catch (KryoException e) {
            // A read failure returns false, and the caller then builds and rewrites the file.
            System.err.println("Regenerating corrupted cache file at " + filename +
                    ": " + e.getMessage());
            return false;
        }

        return true;
    }

    private void writeCacheFile(String filename) {
        try (Output out = FileTools.getKryoZstdOutputStream(filename)) {
            out.writeString(DEVICE_CACHE_FILE_VERSION);
            // The count is the map size, while the loop writes only tiles found in the grid. The
            // two match only if every key is a grid tile.
            out.writeInt(wireToNodeCache.size());
            
            for(Tile[] tRow : tileGrid) {
                for (Tile t : tRow) {
                    int[] array = wireToNodeCache.get(t);
                    if (array == null)
                        continue;
                    // Read back through getTile(int), so this address must be an id that
                    // getTile(int) resolves to the same tile.
                    out.writeInt(t.getUniqueAddress());
                    // Leading zeros mean "no entry" and are trimmed. For example, a 10-entry array
                    // whose first non-zero value is at index 3 is written as 3, 7 and then 7 ints.
                    // readCacheFile restores the zeros.
                    int firstWireIndex = 0;
                    // skip leading 0's
                    while (firstWireIndex < array.length && array[firstWireIndex] == 0) {
                        firstWireIndex++;
                    }
                    out.writeInt(firstWireIndex);
                    out.writeInt(array.length-firstWireIndex);
                    for (int i = firstWireIndex; i < array.length; i++) {
                        out.writeInt(array[i]);
                    }
                }                
            } 
        }
    }

    /**
     * To avoid the costly process in rebuilding the Wire->Node cache relationship for uncommon wire
     * objects, this method may be explicitly called to make the one-time effort to create the file for later
     * use.
     */
    public void ensureDeviceCacheFileIsGenerated() {
        // Called for its side effect: the cache is loaded from disk when fresh, or built and
        // written otherwise.
        getWireToNodeCache();
    }
    
    /**
     * Building a Wire->Node cache is costly, so it's only built on demand and stored 
     * in memory during use in this wireToNodeCache.  In order to save time in 
     * subsequent calls, a compressed cache file is stored on disk and loaded 
     * into memory if it exists and is newer than the device file. To explicitly build this file, call
     * {@link #ensureDeviceCacheFileIsGenerated()}.
     * @return The discovered/build Wire->Node cache object.
     */
    public final Map<Tile,int[]> getWireToNodeCache(){
        synchronized(cacheLock) {
            // The map is created empty before the disk read because readCacheFile fills it in
            // place. Holding cacheLock makes concurrent callers wait for a single load or build.
            if(wireToNodeCache == null){
                wireToNodeCache = new HashMap<>();
                // Check for disk cache
                Part part = PartNameTools.getPart(name);
                String filename = FileTools.getRapidWrightPath() + File.separator + FileTools.getDeviceResourceCache(part);
                Path cachePath = Paths.get(filename);
                if(Files.exists(cachePath)) {
                    // Only use cache if its newer than the device file
                    Path devicePath = Paths.get(FileTools.getRapidWrightPath() + File.separator +
                                                       FileTools.getDeviceResourceName(part));
                    // The disk cache is used only when it is newer than the device file and reads
                    // fully. Otherwise the map is rebuilt and the file is overwritten.
                    if (FileTools.isFileNewer(cachePath, devicePath) && readCacheFile(filename)) {
                        return wireToNodeCache;
                    }
                }

                if (!QUIET_MESSAGE) {
                    System.err.println("INFO: Building uncommon Wire->Node cache...\n" +
                            "      This might take a few seconds for large devices on the first call.  \n" +
                            "      It is generally triggered when getting the Node from an uncommon Wire object.  \n" +
                            "      To avoid printing this message, set Device" +
                                    ".QUIET_MESSAGE=true or " + "set the ENVIRONMENT variable " + RW_QUIET_MESSAGE + "=1.");
                }
                buildWireToNodeCache();

                // The file is rewritten after every build, so a stale or corrupt file is replaced.
                writeCacheFile(filename);

                if (!QUIET_MESSAGE) {
                    System.err.println("INFO: Finished building uncommon Wire->Node cache");
                }
            }
        }
        return wireToNodeCache;
    }

    private void buildWireToNodeCache() {
        for (Tile tile : getAllTiles()) {
            l tinfo;
            // Tiles without node info have nothing to seed the cache from.
            if ((tinfo = tile.a()) == null) continue;
            for(int i=0; i < tile.getWireCount(); i++){
                int nodeIdx = tinfo.a(i);
                int twIndex = tinfo.b(i);                            
                // A node index of 0 means the wire has no node entry of its own. Zero is also the
                // "not cached" value inside the arrays.
                if (nodeIdx > 0) {                                
                    // Cache this and it's related switch matrix connections
                    int[] possibleNodeWires = deviceInfo.a_6(nodeIdx);
                    // The anchor is found once per node, and every wire of the node is then
                    // resolved relative to the anchor's tile.
                    Wire anchor = deviceInfo.b(tile, possibleNodeWires, twIndex);
                    for (int j=0; j < possibleNodeWires.length; j++) {
                        Wire wire = deviceInfo.a_7(anchor.getTile(), possibleNodeWires, j);
                        if (wire.getTile() == null || wire.getWireName() == null) continue;
                        // Skip wires that already carry their own node entry
                        l ti;
                        // Wires that already have a positive node index in their own tile's info
                        // are skipped. Only the remaining wires are stored in the cache.
                        if ((ti = wire.getTile().a()) != null && 
                                ti.a(wire.getWireIndex()) > 0) {
                            continue;
                        }
                        int[] array = wireToNodeCache.get(wire.getTile());
                        if (array == null) {
                            // Each array is sized to its tile's wire count and indexed by wire
                            // index. It is created the first time any wire of that tile is cached.
                            array = new int[wire.getTile().getWireCount()];
                            wireToNodeCache.put(wire.getTile(), array);
                        }
                        // Packs the node index into the bits above bit 10 and the wire's position
                        // j in the node's wire list into the low 11 bits. For example, node 5 at
                        // position 2 gives (5 << 11) | 2 = 10242. The node index must stay below
                        // 2^20 for the value to remain non-negative.
                        array[wire.getWireIndex()] = (nodeIdx << (8+3)) | j;
                    }
                }
            }
        }
    }

    protected final SLR getSLROfTile(Tile tile) {
        Integer slrId = tileSlrIds.get(tile);
        // Null when the device file gave this tile no SLR id.
        if (slrId == null) return null;
        return getSLR(slrId);
    }
}
