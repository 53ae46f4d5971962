/*
 * Loads the checksum manifest of an unpacked pass directory and checks the listed files against
 * it. verify reads manifest.json from the directory and parses it into a map from path to expected
 * checksum. On a full check it then hashes every listed file and compares each hash with its
 * entry. The same map backs getFileNames, getLocales and findFiles, so those return empty sets
 * until verify has parsed a manifest, and each later successful parse replaces what they see.
 */
package eu.norvitix.wallet.pkpass;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import eu.norvitix.wallet.utils.FileUtils;
import eu.norvitix.wallet.utils.Sha1Utils;

final class PassArchive implements Serializable {
    private File directory;
    /**
     * Maps each manifest path, relative to directory, to its expected checksum string; only
     * parseManifest fills it.
     */
    private HashMap<String, String> checksums = new HashMap<>();

    public PassArchive(File directory) {
        this.directory = directory;
    }

    /**
     * The map is cleared only after the text parses as JSON, so a malformed manifest returns false
     * with the previous entries still in place.
     */
    private boolean parseManifest(String str) {
        JSONObject manifest;
        try {
            manifest = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        this.checksums.clear();

        Iterator<String> iter = manifest.keys();
        while (iter.hasNext()) {
            // Retrieve the key
            String key = iter.next();
            try {
                // Load the checksum
                this.checksums.put(key, (String) manifest.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    public Set<String> getLocales() {
        Set<String> locales = new HashSet<>();

        for (String fileName : getFileNames()) {
            // A name such as de.lproj/pass.strings matches, and the text before .lproj, here de,
            // becomes the locale; the set keeps each locale once however many files it has.
            if (fileName.matches(".*\\.lproj.*")) {
                String locale = fileName.split("\\.lproj")[0];
                locales.add(locale);
            }
        }

        return locales;
    }

    public Set<String> findFiles(String pattern) {
        Set<String> foundFiles = new HashSet<>();

        for (String fileName : this.checksums.keySet()) {
            // lastIndexOf gives -1 for a top-level name, so substring(0) keeps the whole name; for
            // en.lproj/logo.png the base name is logo.png.
            int lastSlash = fileName.lastIndexOf('/');
            String baseName = fileName.substring(lastSlash + 1);

            // The pattern is a regular expression that must match the entire base name, because
            // String.matches anchors both ends.
            if (baseName.matches(pattern)) {
                foundFiles.add(fileName);
            }
        }

        return foundFiles;
    }

    public ValidationResult verify(boolean fullCheck) {
        File manifest = new File(this.directory, "manifest.json");

        String manifestContent;
        try {
            manifestContent = FileUtils.readText(manifest);
        } catch (IOException e) {
            e.printStackTrace();
            return fullCheck ? ValidationResult.UnableToReadManifest : ValidationResult.OK;
        }

        if (!parseManifest(manifestContent)) {
            return ValidationResult.ManifestParseError;
        }

        if (fullCheck) {
            for (String path : this.checksums.keySet()) {
                File checkedFile = new File(this.directory, path);
                try {
                    // An entry that resolves outside the directory, for example through ..
                    // segments, fails the check before any of its bytes are read.
                    if (!isInsideDirectory(checkedFile)) {
                        return ValidationResult.InvalidFileChecksum;
                    }
                    String actualChecksum = Sha1Utils.sha1OfFile(checkedFile);
                    String expectedChecksum = this.checksums.get(path);
                    // Checksums are compared as exact strings, so the helper's output must match
                    // the manifest text, letter case included.
                    if (!actualChecksum.equals(expectedChecksum)) {
                        return ValidationResult.InvalidFileChecksum;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return ValidationResult.InvalidFileChecksum;
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        }

        return ValidationResult.OK;
    }

    public Set<String> getFileNames() {
        // Returns the HashMap's live key-set view, not a copy, so callers see later manifest
        // parses and a removal through the set also changes the map.
        return this.checksums.keySet();
    }

    /**
     * Canonical paths resolve .. and symbolic links. Adding a trailing separator to the base stops
     * a sibling directory such as dir2 from passing as inside dir.
     */
    private boolean isInsideDirectory(File file) throws IOException {
        String base = this.directory.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
