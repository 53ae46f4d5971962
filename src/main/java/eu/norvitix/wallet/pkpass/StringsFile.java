/*
 * Parses a strings file of quoted key and value pairs into a map and answers lookups from it.
 * parse cuts the text into records, takes the first two quoted strings of each record as key and
 * value, unescapes the value and stores the pair. getString then returns the stored text or falls
 * back to the key.
 */
package eu.norvitix.wallet.pkpass;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import eu.norvitix.wallet.utils.FileUtils;

final class StringsFile implements Serializable {
    HashMap<String, String> strings = new HashMap<>();

    public ValidationResult parse(File stringsFile) {
        String content = "";
        try {
            content = FileUtils.readText(stringsFile);
        } catch (IOException e) {
            e.printStackTrace();
            return ValidationResult.UnableToReadStrings;
        }

        if (content.length() > 0) {
            // Marking each quote-semicolon keeps the closing quote on split. "a" = "b";"c" = "d";
            // becomes "a" = "b" and "c" = "d", and the trailing empty piece is dropped.
            String fixedFile = content.replace("\";", "\";_#");
            String[] records = fixedFile.split(";_#");

            for (String record : records) {
                if (record.trim().isEmpty()) {
                    continue;
                }
                // Splitting on quotes that are not preceded by a backslash puts the key at index 1
                // and the value at index 3. For "c" = "", trailing empties are dropped, leaving
                // three pieces and an empty value.
                String[] fields = record.split("(?<!\\\\)\"");

                if (fields.length < 2) {
                    return ValidationResult.UnableToReadStrings;
                }

                String key = fields[1];
                String value = (fields.length >= 4) ? fields[3] : "";

                if (key == null || key.isEmpty() || value == null) {
                    return ValidationResult.UnableToReadStrings;
                }

                // An empty value is stored as the literal placeholder 3MPTYVAL; other values have
                // their escaped quotes and \n sequences turned into real quotes and newlines. A
                // repeated key keeps its last value.
                String valueFixed = value.isEmpty() ? "3MPTYVAL" : value.replace("\\\"", "\"")
                        .replace("\\n", "\n");

                this.strings.put(key, valueFixed);
            }
        }

        return ValidationResult.OK;
    }

    public String getString(String key) {
        if (key != null) {
            String record = this.strings.get(key);
            return (record != null) ? record : key;
        }

        return "";
    }
}
