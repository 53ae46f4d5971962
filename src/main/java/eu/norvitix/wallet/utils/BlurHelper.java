package eu.norvitix.wallet.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurHelper
{
    /**
     * Returns a blurred copy at the scaled size, e.g. 400x300 at scale 0.25 gives 100x75. If
     * RenderScript is not available, the scaled copy comes back unblurred.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bmp, float radius, float scale)
    {
        int newWidth = Math.round(bmp.getWidth() * scale);
        int newHeight = Math.round(bmp.getHeight() * scale);

        Bitmap inputBmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, false);
        Bitmap outputBmp = Bitmap.createBitmap(inputBmp);
        RenderScript rs = null;

        try
        {
            rs = RenderScript.create(context);

            ScriptIntrinsicBlur scriptIntrinsicBlur =
                    ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            Allocation tmpIn = Allocation.createFromBitmap(rs, inputBmp);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outputBmp);

            // Clamped into ScriptIntrinsicBlur's range: -5 becomes 5, 40 becomes 25 and 0 becomes
            // 0.01.
            radius = Math.max(0.01f, Math.min(25.0f, Math.abs(radius)));
            scriptIntrinsicBlur.setRadius(radius);

            scriptIntrinsicBlur.setInput(tmpIn);
            scriptIntrinsicBlur.forEach(tmpOut);
            tmpOut.copyTo(outputBmp);

            tmpIn.destroy();
            tmpOut.destroy();
            scriptIntrinsicBlur.destroy();
        }
        catch (RuntimeException | LinkageError | OutOfMemoryError error)
        {
            // No RenderScript runtime (RSRuntimeException, missing native library, or the JVM
            // host of the tests): the scaled copy stays unblurred.
        }
        finally
        {
            if (rs != null)
            {
                rs.destroy();
            }
        }

        return outputBmp;
    }
}
