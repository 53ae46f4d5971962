/*
 * Replaces the scanner overlay with a single vector finder image, drawn as the largest square that
 * fits the canvas and centered along its longer side.
 */
package eu.norvitix.wallet.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.journeyapps.barcodescanner.ViewfinderView;

import eu.norvitix.wallet.R;

public class BarCodeFinderView extends ViewfinderView {

    private VectorDrawableCompat finderDrawable;

    public BarCodeFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFinderDrawable(context);
    }

    /**
     * super.onDraw is not called, so only the finder image is drawn. On a 1080×1920 canvas the
     * square is 1080 wide, deltaX is 0 and deltaY is (1920 − 1080)/2 = 420. Translating back
     * leaves the canvas as it was for later drawing.
     */
    @Override
    public void onDraw(Canvas canvas) {

        final int  canvasWidth  = canvas.getWidth();
        final int  canvasHeight = canvas.getHeight();
        final int  wider  = canvasWidth > canvasHeight ? canvasWidth : canvasHeight;
        final int  finder = Math.min(canvasWidth, canvasHeight);
        final int  deltaX = canvasWidth > canvasHeight ? (wider - finder)/2 : 0;
        final int  deltaY = canvasWidth < canvasHeight ? (wider - finder)/2 : 0;

        finderDrawable.setBounds(0, 0, finder, finder);
        canvas.translate(deltaX, deltaY);
        finderDrawable.draw(canvas);
        canvas.translate(-deltaX, -deltaY);
    }

    private void loadFinderDrawable(Context context) {

        Resources res = context.getResources();
        finderDrawable = VectorDrawableCompat.create(res, R.drawable.img_barcode_finder, null);
    }
}
