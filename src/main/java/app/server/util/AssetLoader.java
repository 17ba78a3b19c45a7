/*
 * Static helpers for files under the configured document root and for raw app resources. Each
 * path-taking method goes through resolveInRoot, which rejects paths resolving outside
 * config.rootPath, so callers get null, false or FileNotFoundException instead.
 */
package app.server.util;

import android.content.res.Resources;

import app.core.CoreApplication;
import com.dortadex.webserver.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AssetLoader {

    /* Resource IDs for standard icons. */
    public static final Map<String, Integer> MIME_ICON_RESOURCES = new HashMap<String, Integer>() {{
        // Maps icon file names to raw resource IDs for readRawResource; it is filled once by an
        // anonymous HashMap subclass initialiser.
        put("file.png", R.raw.file);
        put("folder.png", R.raw.folder);
        put("parent_folder.png", R.raw.parentfolder);
    }};

	public static FileInputStream openFile(String path) throws FileNotFoundException {
		/* Open a file in the document root as a stream. */
        final File file = resolveInRoot(path);
        // Null covers both a path outside the root and a canonicalisation failure, and both are
        // reported the same way.
        if(file == null){ throw new FileNotFoundException(path); }
		return new FileInputStream(file);
	}

    private static File resolveInRoot(String path) {
        /* Resolve a path against the document root, or null if it lies outside. */
        final String rootPath = CoreApplication.instance.config.rootPath;
        final File file = new File(rootPath, path);
        try {
            // Canonical paths resolve '..' and symbolic links first: with root /sdcard/www, the
            // path ../etc becomes /sdcard/etc and is rejected.
            final String base = new File(rootPath, "").getCanonicalPath();
            final String target = file.getCanonicalPath();
            // The trailing separator stops siblings from matching: /sdcard/www2/a starts with
            // /sdcard/www but not with /sdcard/www/, while the root itself passes the equals
            // check.
            final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if(!target.equals(base) && !target.startsWith(prefix)){ return null; }
        } catch (IOException ex) {
            return null;
        }
        return file;
    }

	public static ByteArrayOutputStream readRawResource(Integer resourceID) throws IOException{
	    /* Convert a raw resource into bytes. */
        final Resources resources = CoreApplication.instance.appContext.getResources();

        final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try (final InputStream in = resources.openRawResource(resourceID)) {
            int read; byte[] buffer = new byte[1024];
            while((read = in.read(buffer)) != -1){
                byteOut.write(buffer, 0, read);
            }
        }

        return byteOut;
    }
    public static String readRawResourceAsString(Integer resourceID) throws IOException{
	    final ByteArrayOutputStream byteOut = AssetLoader.readRawResource(resourceID);
        return byteOut.toString(StandardCharsets.UTF_8.name());
    }

    public static Boolean isDirectory(String path){
	    /* Check given path is a directory or not in document root. */
        final File file = resolveInRoot(path);

        return (file != null && file.exists() && file.isDirectory());
    }

    public static Boolean fileExists(String path){
	    /* Check given path exists in document root. */
        final File file = resolveInRoot(path);

        return file != null && file.exists();
    }
}
