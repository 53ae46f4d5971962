/*
 * Holds up to three bitmaps of one pass image, one per scale, and makes them serializable.
 * loadDrawable decodes a file into the slot for the requested scale, and getDrawable hands back
 * the highest-scale bitmap present. writeObject and readObject replace default serialization with
 * a length-prefixed PNG byte block per slot. Both always use the order 1x, 2x, 3x, so each side
 * pairs blocks with the same slots.
 */
package eu.norvitix.wallet.pkpass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import eu.norvitix.wallet.utils.FileUtils;

final class PassDrawable implements Serializable {


    private Bitmap mBitmap1x = null;
    private Bitmap mBitmap2x = null;
    private Bitmap mBitmap3x = null;

    /**
     * Each block is an int length followed by that many bytes. A length of 0 leaves the slot null,
     * matching the empty array writeObjectBitmap emits for a missing bitmap.
     */
    private void readObject(ObjectInputStream i) throws IOException {
        //Reading 1x
        {
            int size = i.readInt();
            byte[] buffer = new byte[size];
            if (size > 0) {
                int offset = 0;
                int read;
                // read can return fewer bytes than asked, so the loop advances offset until the
                // block is full or the stream reports end with -1.
                while ((read = i.read(buffer, offset, size - offset)) != -1
                        && (offset += read) < size)
                    ;
                mBitmap1x = BitmapFactory.decodeByteArray(buffer, 0, size);
            }
        }
        //Reading 2x
        {
            int size = i.readInt();
            if (size > 0) {
                byte[] buffer = new byte[size];
                int offset = 0;
                int read;
                while ((read = i.read(buffer, offset, size - offset)) != -1
                        && (offset += read) < size)
                    ;
                mBitmap2x = BitmapFactory.decodeByteArray(buffer, 0, size);
            }
        }
        //Reading 3x
        {
            int size = i.readInt();
            if (size > 0) {
                byte[] buffer = new byte[size];
                int offset = 0;
                int read;
                while ((read = i.read(buffer, offset, size - offset)) != -1
                        && (offset += read) < size)
                    ;
                mBitmap3x = BitmapFactory.decodeByteArray(buffer, 0, size);
            }
        }
    }

    private void writeObject(ObjectOutputStream o) throws IOException {
        writeObjectBitmap(o, mBitmap1x);
        writeObjectBitmap(o, mBitmap2x);
        writeObjectBitmap(o, mBitmap3x);
    }

    /**
     * A null bitmap is written as length 0 with no payload; any other bitmap is written as its PNG
     * encoding preceded by that encoding's length.
     */
    private void writeObjectBitmap(ObjectOutputStream o, Bitmap bitmap) throws IOException {
        byte[] data = new byte[0];
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            data = stream.toByteArray();
        }
        o.writeInt(data.length);
        o.write(data);
    }

    public enum ImageScale {
        X1, X2, X3
    }

    ;

    /**
     * Prefers the largest scale available: 3x, then 2x, then 1x, returning null only when no slot
     * is filled.
     */
    public Bitmap getDrawable() {
        if (mBitmap3x != null) {
            return mBitmap3x;
        }
        if (mBitmap2x != null) {
            return mBitmap2x;
        }
        if (mBitmap1x != null) {
            return mBitmap1x;
        }
        return null;
    }

    /**
     * Returns false and leaves every slot untouched when the file is empty, cannot be decoded, or
     * reading throws IOException. Only a successfully decoded bitmap overwrites the slot for the
     * given scale.
     */
    boolean loadDrawable(ImageScale scale, File file) {
        Bitmap bitmap;
        try {
            byte[] bytes = FileUtils.readBytes(file);
            if (bytes.length <= 0)
                return false;
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null)
                return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        switch (scale) {
            case X1:
                mBitmap1x = bitmap;
                break;
            case X2:
                mBitmap2x = bitmap;
                break;
            case X3:
                mBitmap3x = bitmap;
                break;
        }

        return true;
    }
}
