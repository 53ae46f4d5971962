/*
 * Counts pass files inside a zip archive, extracts an archive into a folder, and writes a flat
 * archive from a list of files, using the java.util.zip streams with a 2048-byte copy buffer.
 * countPasses and unzip both count only non-directory entries whose names end in ".pkpass", so the
 * first gives the total for the progress numbers the second reports. Progress goes through
 * ProgressCallback, whose false return stops unzip or zipFiles early. No state is kept between
 * calls.
 */
package eu.norvitix.wallet.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.norvitix.wallet.App;
import eu.norvitix.wallet.AppPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils
{
    /**
     * Receives a running count after each counted entry and returns false to stop.
     */
    public static interface ProgressCallback
    {
        boolean onEntry(int nbrDone);
    }

    /**
     * Scans entry headers without extracting and returns the number of .pkpass files: 0 for an
     * archive without any, or -1 when opening or reading throws.
     */
    public static int countPasses(String zipFile)
    {
        int fileCount = -1;
        try {
            int passCount = 0;
            try (ZipInputStream fileIn = new ZipInputStream(new FileInputStream(zipFile))) {

                ZipEntry entry = null;

                while ((entry = fileIn.getNextEntry()) != null) {

                    String entryName = entry.getName();
                    DebugLog.logDebugByName("ZipUtils", "fileIn", entryName);
                    if (!entry.isDirectory()) {
                        if (entryName.endsWith(".pkpass")) {
                            ++passCount;
                            DebugLog.logDebugByName("ZipUtils", "fileCount", Integer.toString(passCount));
                        }
                    }
                } // while ((entry = fileIn.getNextEntry()

            }
            // only a fully read and closed archive gives a count
            fileCount = passCount;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Only this failure goes to Crashlytics, with the archive path logged first, and only
            // when the preference enables it.
            if (AppPreferences.isCrashlyticsEnabled(App.getContext())) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log("D/zipFile: " + zipFile);
                crashlytics.recordException(e);
            }
        }

        return fileCount;
    }

    /**
     * Returns true after the last entry and false when the callback stops it. An empty or null
     * folder path, an entry leaving the folder, or an IO error throws instead. Existing files are
     * overwritten, and files written before a stop or an exception stay on disk.
     */
    public static boolean unzip(String zipFile, String dstFolder, ProgressCallback callback)
        throws IOException
    {
        final int BUFFER = 2048;

        byte buffer[] = new byte[BUFFER];
        int count = 0;
        ZipEntry entry;

        // prepare the destination folder...
        if (dstFolder == null || dstFolder.length() == 0) {
            throw new IllegalArgumentException("Illegal directory path.");
        } else if (! dstFolder.endsWith("/")) {
            dstFolder = dstFolder + "/";
        }
        File newDir = new File(dstFolder);
        if (! newDir.isDirectory()) newDir.mkdirs();
        // The canonical folder with exactly one trailing slash is the prefix that every entry is
        // checked against.
        dstFolder = newDir.getCanonicalPath();
        if (! dstFolder.endsWith("/")) dstFolder += "/";

        boolean ret = false;
        try (ZipInputStream fileIn = new ZipInputStream(new FileInputStream(zipFile))) {

            int fileCount = 0;
            while ((entry = fileIn.getNextEntry()) != null) {

                File outFile = new File(dstFolder, entry.getName());
                String canonicalPath = outFile.getCanonicalPath();

                // The added slash lets an entry that resolves to the folder itself pass, and keeps
                // a sibling like "/x/out2/" from matching "/x/out/". With that folder, entry
                // "../a" resolves to "/x/a/" and aborts the extraction.
                if (! canonicalPath.endsWith("/")) canonicalPath += "/";
                if (! canonicalPath.startsWith(dstFolder)) {
                    throw new SecurityException(
                        "suspicious path: " + canonicalPath + " (should be: " + dstFolder + ")");
                }

                if (entry.isDirectory()) {
                    if (! outFile.isDirectory()) {
                        outFile.mkdirs();
                    }
                } else {
                    // create all directories...
                    File parent = outFile.getParentFile();
                    if (parent != null && !parent.isDirectory()) parent.mkdirs();

                    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFile, false), BUFFER)) {
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // this copies exactly one entry.
                        while ((count = fileIn.read(buffer, 0, BUFFER)) != -1) {
                            out.write(buffer, 0, count);
                        }
                        fileIn.closeEntry();
                    }

                    // Without a callback nothing is counted, and non-pass files are written
                    // without any progress call.
                    if (entry.getName().endsWith(".pkpass")) {
                        if (callback != null) {
                            ++fileCount;
                            // stopped by the callback: extraction is not complete
                            if (!callback.onEntry(fileCount)) return false;
                        }
                    }
                }

            } // while ((entry = fileIn.getNextEntry()
            ret = true;

        } // try (ZipInputStream fileIn...

        return ret;
    }

    /**
     * Writes each existing input as a top-level entry named after the text following its last
     * slash, so "/a/b/x.pkpass" becomes "x.pkpass" and two inputs sharing a name make putNextEntry
     * throw. Missing files are skipped. Any exception is logged and rethrown as a RuntimeException
     * carrying only the message.
     */
    public static boolean zipFiles(String[] fileIn, String fileOut, ProgressCallback callback)
    {
        boolean ret = false;

        try (FileOutputStream dest = new FileOutputStream(fileOut)) {
            try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {

                final int BUFFER = 2 * 1024;
                byte data[] = new byte[BUFFER];

                ret = true;
                for (int i = 0; i < fileIn.length; i++) {
                    DebugLog.logDebugByName("ZipUtils", "zip", "Adding: " + fileIn[i]);

                    // Check if the file exists
                    if (new File(fileIn[i]).exists()) {
                        FileInputStream fi = new FileInputStream(fileIn[i]);
                        BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

                        ZipEntry entry = new ZipEntry(
                            fileIn[i].substring(fileIn[i].lastIndexOf("/") + 1));
                        out.putNextEntry(entry);

                        int count;
                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                        origin.close();

                        if (callback != null) {
                            // The count is the array position, so skipped files leave gaps: with
                            // the second of three inputs missing, the callback sees 1 and 3.
                            if (! callback.onEntry(i + 1)) {
                                ret = false;
                                break;
                            }
                        }

                    } else {
                        DebugLog.logDebugByName("ZipUtils", "zip", "Skipping:" + fileIn[i]);
                    }

                } // for (int i = 0; i < fileIn.length
                // This last call runs even after a stop, and its result is ignored.
                if (callback != null) {
                    callback.onEntry(fileIn.length);
                }

            } // try (ZipOutputStream out...

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logErrorByName("ZipUtils", "zip", "exception:" + e.getMessage());
            throw new RuntimeException(e.getMessage());
        }

        return ret;
    }
}
