/*
 * Computes SHA-1 digests of a file's bytes or of a string and returns them as 40-character
 * lowercase hex.
 */
package eu.norvitix.wallet.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Utils {
    /**
     * The file is streamed in 1 KB chunks, so its size does not bound memory use.
     */
    public static String sha1OfFile(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest  digest = MessageDigest.getInstance("SHA1");
        try (FileInputStream  inputStream = new  FileInputStream(file)) {
            byte[]  buffer  = new byte[1024];
            int read  =  0;
            while( (read = inputStream.read(buffer)) != -1){
                digest.update(buffer,0,read);
            }
            byte[]  sha1sum  = digest.digest();
            StringBuilder output = new StringBuilder("");
            for( byte i : sha1sum){
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                // zero-padding each byte: 0x0a becomes 266, then "10a", then "0a".
                output.append(Integer.toString( ( i & 0xff ) + 0x100, 16).substring( 1 ));
            }
            return output.toString();
        }
    }
    public static String sha1OfString(String string){
        try{
            MessageDigest  digest = MessageDigest.getInstance("SHA1");
            // getBytes uses the platform default charset, so the same text hashes identically only
            // where that charset matches.
            byte[] buffer = string.getBytes();
            digest.update(buffer, 0, buffer.length);

            byte[]  sha1sum = digest.digest();
            StringBuilder output = new StringBuilder("");
            for( byte i : sha1sum){
                output.append(Integer.toString( ( i & 0xff ) + 0x100, 16).substring( 1 ));
            }

            return output.toString();
        }
        catch( Throwable t){
            // Checked exceptions such as NoSuchAlgorithmException escape unchecked, so the method
            // declares none.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
