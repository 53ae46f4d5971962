/*
 * Moves, rotates, scales or fades child views of one pager page according to how far that page is
 * from the centre. Each TransformSpec names a child id, an effect and a magnitude; a child that
 * cannot be found under the page is skipped.
 */
package tutorial.ui;

import android.view.View;

final class TransformApplier {
    public static void apply(View view, TransformSpec[] effects, float position) {
        final int width = view.getWidth();
        final int height = view.getHeight();

        for (TransformSpec transform : effects) {
            final float value = transform.getMagnitude();
            final TransformType transformType = transform.getEffect();
            final int viewId = transform.getViewId();
            final View v = view.findViewById(viewId);
            // 对具有此 id 的子视图应用所需的转换效果。
            // Apply the required transform effect to the child view with this id.
            if (v != null) {
                // position is the page's offset passed in by ViewPager2, so 0 means centred.
                // Translations scale with the page size: position 0.5, width 1000 and magnitude
                // 0.4 shift the child by 200 pixels. Scale and alpha use the absolute position, so
                // the effect is the same on both sides, and a magnitude of 1 reaches 0 at one page
                // away.
                switch (transformType) {
                    case NONE: break;
                    case TRANSLATE_HORIZONTAL:
                        v.setTranslationX(position * width * value);
                        break;
                    case TRANSLATE_VERTICAL:
                        v.setTranslationY(position * height * value);
                        break;
                    case ROTATE:
                        v.setRotation(-1.0f * position * value * 360.f);
                        break;
                    case SCALE_X:
                        v.setScaleX(1.0f - Math.abs(position) * value);
                        break;
                    case SCALE_Y:
                        v.setScaleY(1.0f - Math.abs(position) * value);
                        break;
                    case ALPHA:
                        v.setAlpha(1.0f - Math.abs(position) * value);
                        break;
                    case BLUR: break;
                }
            }
        }
    }
}
