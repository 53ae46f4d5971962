/*
 * Shapes of the page indicator dots; TutorialFragment passes the constant's ordinal to the dots
 * view.
 */
package tutorial.ui;

public enum IndicatorShape {
    SHAPE_CIRCLE(0),
    SHAPE_SQUARE(1);

    private final int shapeCode;

    IndicatorShape(int shapeCode) {
        this.shapeCode = shapeCode;
    }
}
