/*
 * Builds data file paths from a part and opens them. Names are resolved against a data root taken
 * from the environment or the working directory. Device and cache files live under
 * data/devices/<family>/<device>, and all data is Kryo-encoded inside zstd streams. The readers
 * and writers wrap a checked IOException in UncheckedIOException; only the resource opener instead
 * returns null for a missing file.
 */
package com.ellarel.rapidwright.util;

import com.ellarel.rapidwright.device.Part;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.github.luben.zstd.ZstdInputStream;
import com.github.luben.zstd.ZstdOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Locates the data files and opens the compressed streams they are stored in.
 */
public class FileTools {

    /** The environment variable that names the data root. */
    public static final String RAPIDWRIGHT_VARIABLE_NAME = "RW_PATH";

    /**
     * Gets the data root: the environment variable RW_PATH, else the working directory.
     * @return The data root.
     */
    public static String getRapidWrightPath() {
        String path = System.getenv(RAPIDWRIGHT_VARIABLE_NAME);
        // Nothing is cached: each call reads the environment again, and an unset variable falls
        // back to user.dir.
        return path != null ? path : System.getProperty("user.dir");
    }

    /** @return The device folder, relative to the data root. */
    public static String getDeviceFolderResourceName() {
        return "data/devices";
    }

    private static String getDeviceResourceSuffix(Part part) {
        // For a part with family VIRTEXUPLUS and device xcvu9p this gives
        // data/devices/virtexuplus/xcvu9p; the two callers below add _db.dat or _cache.dat.
        return getDeviceFolderResourceName() + "/" + part.getFamily().name().toLowerCase() + "/" + part.getDevice();
    }

    /**
     * Gets the device file of a part, relative to the data root.
     * @param part The part.
     * @return The device file name.
     */
    public static String getDeviceResourceName(Part part) {
        return getDeviceResourceSuffix(part) + "_db.dat";
    }

    /**
     * Gets the wire to node cache file of a part, relative to the data root.
     * @param part The part.
     * @return The cache file name.
     */
    public static String getDeviceResourceCache(Part part) {
        return getDeviceResourceSuffix(part) + "_cache.dat";
    }

    /**
     * Opens a file under the data root.
     * @param name The file name relative to the data root.
     * @return A stream on the file, or null if there is no such file.
     */
    public static InputStream getRapidWrightResourceInputStream(String name) {
        try {
            // The name is resolved against the data root, and the caller owns the returned stream
            // and must close it.
            return new FileInputStream(new File(getRapidWrightPath(), name));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Wraps a stream of zstd-compressed Kryo data.
     * @param in The compressed stream.
     * @return A Kryo input on the decompressed data.
     */
    public static Input getKryoZstdInputStream(InputStream in) {
        try {
            // Closing the returned Input also closes the zstd stream and the stream beneath it.
            return new Input(new ZstdInputStream(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Opens a file of zstd-compressed Kryo data.
     * @param fileName The file to read.
     * @return A Kryo input on the decompressed data.
     */
    public static Input getKryoZstdInputStream(String fileName) {
        try {
            // The name is used as given, relative to the working directory rather than the data
            // root, and a missing file throws instead of giving null.
            return getKryoZstdInputStream(new FileInputStream(fileName));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Creates a file of zstd-compressed Kryo data.
     * @param fileName The file to write.
     * @return A Kryo output that compresses into the file.
     */
    public static Output getKryoZstdOutputStream(String fileName) {
        try {
            // Output buffers its writes, so the caller must close it, as the tests do with
            // try-with-resources, for all the data to reach the compressed file.
            return new Output(new ZstdOutputStream(new FileOutputStream(fileName)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads an int count followed by that many strings.
     * @param in The input to read from.
     * @return The strings read.
     */
    public static String[] readStringArray(Input in) {
        // A negative count throws NegativeArraySizeException, and entries can be null because
        // Kryo's readString returns null for a null string.
        String[] strings = new String[in.readInt()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = in.readString();
        }
        return strings;
    }

    /**
     * Checks whether the first file was modified after the second.
     * @param first The first file.
     * @param second The second file.
     * @return True if the first file is newer.
     */
    public static boolean isFileNewer(Path first, Path second) {
        try {
            // The comparison is strict, so equal times count as not newer; a missing file throws
            // UncheckedIOException.
            return Files.getLastModifiedTime(first).compareTo(Files.getLastModifiedTime(second)) > 0;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
