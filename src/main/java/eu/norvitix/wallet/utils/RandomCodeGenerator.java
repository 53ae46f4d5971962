/*
 * Generates random codes of uppercase letters and digits and remembers every code issued in this
 * process so none is returned twice.
 */
package eu.norvitix.wallet.utils;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class RandomCodeGenerator {
    private static final Random random = new Random();

    private static final Set<String> generatedCodes = new HashSet<>();

    public static String generateCodeOfLength(int length) {
        final String symbols = "ABCDEFGHIJKLMNOPQRSTUVWXYZ12345674890";

        StringBuilder result = new StringBuilder();

        while(result.toString().length() == 0) {
            if (length <= 0) {
                // A non-positive length picks a random length from 5 to 9, chosen once since
                // length is then positive.
                length = random.nextInt(5) + 5;
            }

            for (int i = 0; i < length; i++) {
                result.append(symbols.charAt(random.nextInt(symbols.length())));
            }

            // A code already issued is discarded and the loop draws again at the same length.
            if (generatedCodes.contains(result.toString()))
                result = new StringBuilder();
        }

        generatedCodes.add(result.toString());

        return result.toString();
    }

    public static String generateCode() {
        return generateCodeOfLength(0);
    }
}
