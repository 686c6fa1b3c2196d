/*
 * Lists one directory, sorts the entries by path and opens the regular files whose whole name
 * matches the regex; the caller owns and must close the returned streams.
 */
package net.garrimex.core.util.elva.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;

public class Searcher {

    /** Opens every file in dir whose name matches regex, in name order. */
    public InputStream[] search(String dir, String regex) throws FileNotFoundException {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            // listFiles gives null when the path is missing, is not a directory or cannot be read.
            throw new FileNotFoundException(dir);
        }
        Arrays.sort(files);
        InputStream[] streams = new InputStream[files.length];
        int count = 0;
        for (File file : files) {
            if (file.isFile() && file.getName().matches(regex)) {
                streams[count++] = new FileInputStream(file);
            }
        }
        return Arrays.copyOf(streams, count);
    }
}
