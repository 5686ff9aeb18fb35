package com.application.dps.freetravelercamera;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/**
 * Storage and file helpers. Storage 1 is internal (the device's shared storage), any other value
 * is the removable card named first in SECONDARY_STORAGE.
 */
public class Common {

    private static final String OUTPUT_FOLDER = "FreeTravelerCamera";
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private File getRoot(int storage) {
        if (storage == 1) {
            return Environment.getExternalStorageDirectory();
        }
        String secondary = System.getenv("SECONDARY_STORAGE");
        return secondary == null || secondary.isEmpty() ? null : new File(secondary.split(":")[0]);
    }

    public boolean checkStorageAvailable(int storage) {
        if (storage == 1) {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }
        File root = getRoot(storage);
        return root != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(root));
    }

    /**
     * The recordings folder under the storage's root, made if missing while the storage is there;
     * it ends with a separator.
     */
    public String getOutputPath(int storage) {
        File dir = new File(getRoot(storage), OUTPUT_FOLDER);
        if (checkStorageAvailable(storage)) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    private long getSize(int storage, boolean total) {
        if (!checkStorageAvailable(storage)) {
            return 0;
        }
        StatFs stat = new StatFs(getRoot(storage).getPath());
        return (total ? stat.getBlockCountLong() : stat.getAvailableBlocksLong()) * stat.getBlockSizeLong();
    }

    public long getTotalInternalMemorySize() {
        return getSize(1, true);
    }

    public long getAvailableInternalMemorySize() {
        return getSize(1, false);
    }

    public long getTotalExternalMemorySize() {
        return getSize(2, true);
    }

    public long getAvailableExternalMemorySize() {
        return getSize(2, false);
    }

    /**
     * Bytes in the largest unit that keeps the value at 1 or more, one decimal: 1610612736 gives
     * "1.5 GB".
     */
    public String formatSize(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }

    /**
     * The file's size in the given unit ("KB", "MB", ...) with two decimals, e.g. "1.50 MB".
     */
    public String getFileSize(String path, String unit) {
        double value = new File(path).length();
        for (int i = 0; i < UNITS.length && !UNITS[i].equals(unit); i++) {
            value /= 1024;
        }
        return String.format(Locale.US, "%.2f %s", value, unit);
    }

    /**
     * The video's duration as HH:MM:SS; a file the retriever can't read gives "00:00:00".
     */
    public String getDurationOfVideoFile(Context context, String path) {
        long millis = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            millis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
