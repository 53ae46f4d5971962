/*
 * Effects a page child can receive; TransformApplier changes nothing for NONE and BLUR.
 */
package tutorial.ui;

public enum TransformType {
    NONE,
    TRANSLATE_HORIZONTAL,
    TRANSLATE_VERTICAL,
    ROTATE,
    SCALE_X,
    SCALE_Y,
    ALPHA,
    BLUR
}
