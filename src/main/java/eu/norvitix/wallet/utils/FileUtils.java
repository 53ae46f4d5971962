/*
 * Helpers for copying, reading and deleting files and for checking whether a file opens as a zip
 * archive. The stream-based methods read through 1 KB or 2 KB buffers and close what they open via
 * try-with-resources or finally, except the input stream handed to copyStreamToFile, which stays
 * with the caller. The deletion helpers call File.delete and report nothing about whether each
 * delete succeeded.
 */
package eu.norvitix.wallet.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipFile;

public class FileUtils {
    /**
     * Copies src to dst in 1 KB chunks. Any failure, checked or not, is rethrown unchanged through
     * sneakyThrow.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    /**
     * Only regular files directly inside the directory are removed; subdirectories are neither
     * deleted nor searched, and the extension is given without its dot.
     */
    public static void deleteFilesWithExtension(File directory, String extension)
    {
        if(!directory.isDirectory())
            return;

        File[] files = directory.listFiles();
        for(File file : files)
        {
            if(!file.isDirectory() && file.getName().endsWith("." + extension))
                file.delete();
        }
    }

    /**
     * Children are deleted depth-first before their parent, since File.delete cannot remove a
     * non-empty directory; ignoreSelf true empties a directory but keeps it.
     */
    public static void deleteRecursive(File fileOrDirectory, boolean ignoreSelf) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            for (File child : children) {
                deleteRecursive(child, false);
            }
        }
        if(!ignoreSelf)
            fileOrDirectory.delete();
    }

    public static byte[] readBytes(File file) throws IOException {
        try(FileInputStream inputStream = new FileInputStream(file)) {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = inputStream.read(buffer)) > 0) {
                byteBuffer.write(buffer, 0, len);
            }
            byteBuffer.close();
            return byteBuffer.toByteArray();
        }


    }

    public static String readText(File file) throws IOException {
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"), 8192)) {
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine strips line terminators and nothing is added back, so a file holding "a", a
            // newline, then "b" reads as "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        }
    }

    /**
     * in is read to end of stream but not closed here; dst is created or overwritten.
     */
    public static void copyStreamToFile(InputStream in, File dst) throws IOException {
        OutputStream out = null;

        try {
            byte[] buf = new byte[2048];
            out = new FileOutputStream(dst);
            int len;
            // Comparing with -1 keeps looping on a zero-byte read and stops only at end of stream.
            while ((len = in.read(buf)) > -1) {
                out.write(buf, 0, len);
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public static void delete(File file) {
        FileUtils.deleteRecursive(file,false);
    }

    /**
     * True when java.util.zip.ZipFile can open the file; ZipException is an IOException, so a
     * corrupt archive fails the constructor and yields false.
     */
    public static boolean isValidZip(File file) {
        try {
            new ZipFile(file);
        } catch(IOException e) {
            return false;
        }
        return true;
    }

    // Rethrows any exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
