/*
 * Copies a tree of assets into app storage, walking it recursively. An asset path that lists
 * children is treated as a folder; any other path is a file, copied under the same relative path.
 */
package net.garrimex.init;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.garrimex.core.util.logger.GarriMexLogger;

public class ConfigUtil {

    /**
     * Copies the bot files shipped in assets/GarriMex into filesDir/GarriMex, where the bot reads
     * them. Files already there are left as they are.
     */
    public static void prepareElvaBotConfigs(Context context) {
        try {
            // Targets keep the "GarriMex/" prefix, so assets/GarriMex/a/b.json ends up at
            // filesDir/GarriMex/a/b.json.
            copyAssets(context.getAssets(), "GarriMex", context.getFilesDir());
        } catch (IOException e) {
            // Any IOException stops the walk at that point; files copied before it stay in place.
            GarriMexLogger.error("prepareElvaBotConfigs", e);
        }
    }

    private static void copyAssets(AssetManager assets, String path, File dir) throws IOException {
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            for (String child : children) {
                copyAssets(assets, path + "/" + child, dir);
            }
            return;
        }
        File target = new File(dir, path);
        // An existing file is never overwritten, so a changed asset does not replace an older
        // copy.
        if (target.exists()) {
            return;
        }
        // Parent folders are created first, so FileOutputStream can open a file in a nested path.
        target.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
