package com.zalvitra.yiyuanxing.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class WebResUtil {
    public static File getRootDir(Context context) { return new File(context.getFilesDir(), "www"); }

    static File getUpdateZip(Context context) { return new File(context.getFilesDir(), "www.zip"); }

    public static void prepareResource(Context context) {
        File root = getRootDir(context);
        File update = getUpdateZip(context);
        try {
            // The update zip wins even when index.html exists; any IOException skips the delete
            // below, so the zip is tried again on the next start.
            if (update.exists()) {
                try (ZipInputStream zip = new ZipInputStream(new FileInputStream(update))) {
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        // Directory entries are skipped because save() creates each file's parent
                        // folders itself.
                        if (!entry.isDirectory()) {
                            // save copies only the current entry, since ZipInputStream ends each
                            // read at the entry's end, and Files.copy leaves the zip stream open
                            // for the next entry.
                            save(zip, new File(root, entry.getName()));
                        }
                    }
                }
                update.delete();
            } else if (!new File(root, "index.html").exists()) {
                for (String name : context.getAssets().list("www")) {
                    try (InputStream in = context.getAssets().open("www/" + name)) {
                        save(in, new File(root, name));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static void save(InputStream in, File file) throws IOException {
        // mkdirs does nothing when the folder exists; REPLACE_EXISTING lets an update overwrite
        // older files instead of failing.
        file.getParentFile().mkdirs();
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
