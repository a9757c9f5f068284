package uk.co.syrodex.common.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Class for storing files in the cache directory.
 */
public class FileCacheUtils {

    /**
     * Save a file to the cache.
     *
     * @param fileName The file name to cache the file as.
     * @param contents The file contents.
     * @param context  The context.
     * @throws IOException
     */
    public static void saveFileToCache(@NonNull String fileName, @NonNull String contents, @NonNull Context context) throws IOException {
        // getBytes() uses the platform default charset, the same one loadFileFromCache decodes
        // with.
        saveFileToCache(fileName, contents.getBytes(), context);
    }

    /**
     * Save a file to the cache.
     *
     * @param fileName The file name to cache the file as.
     * @param contents The file contents in bytes.
     * @param context  The context.
     * @throws IOException
     */
    public static void saveFileToCache(@NonNull String fileName, @NonNull byte[] contents, @NonNull Context context) throws IOException {
        // fileName is resolved under the cache directory, and an existing file is overwritten. The
        // system may delete cache files when storage runs low.
        File file = new File(context.getCacheDir(), fileName);
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            outputStream.write(contents);
        } finally {
            outputStream.close();
        }
    }

    /**
     * Load a file from the cache.
     *
     * @param fileName The name of the file to load.
     * @param context  The context.
     * @return The contents of the file, or null if the file does not exist.
     * @throws IOException
     */
    @Nullable
    public static String loadFileFromCache(@NonNull String fileName, @NonNull Context context) throws IOException {
        File file = new File(context.getCacheDir(), fileName);

        if (file.exists()) {
            FileInputStream inputStream = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                // readLine drops line endings and each line gets "\n" back. So "\r\n" becomes
                // "\n", a file without a final newline gains one, and an empty file gives "".
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
            } finally {
                // Closing the reader also closes the FileInputStream beneath it.
                reader.close();
            }

            return sb.toString();
        }

        return null;
    }

    /**
     * Clear the cache.
     *
     * @param context The context.
     */
    public static void clearCache(Context context) {
        File cacheDirectory = context.getCacheDir();
        String[] children = cacheDirectory.list();

        for (String name : children) {
            File toDelete = new File(cacheDirectory, name);
            // Only files and empty subdirectories are removed. delete() returns false for a
            // non-empty directory, and that result is ignored.
            toDelete.delete();
        }
    }

}
