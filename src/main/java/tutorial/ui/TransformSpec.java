/*
 * Immutable triple of child view id, effect type and magnitude, created through the static factory
 * and read by TransformApplier on every transform call.
 */
package tutorial.ui;

public final class TransformSpec {
    private final int viewId;
    private final float magnitude;
    private final TransformType effect;

    private TransformSpec(int viewId, TransformType effect, float magnitude) {
        this.viewId = viewId;
        this.effect = effect;
        this.magnitude = magnitude;
    }

    public static TransformSpec create(int viewId,  TransformType effect, float magnitude) {
        return new TransformSpec(viewId, effect, magnitude);
    }

    public float getMagnitude() {
        return magnitude;
    }

    public TransformType getEffect() {
        return effect;
    }

    public int getViewId() {
        return viewId;
    }
}
