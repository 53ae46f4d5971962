package app.resources;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Request options that return this type from their chained calls.
 */
public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions {
    /**
     * Each override here only narrows the return type, so chained calls keep AppRequestOptions.
     * The casts hold only while the parent returns this instance or a clone of it; any other
     * object would throw ClassCastException.
     */
    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> transition) {
        return (AppRequestOptions) super.apply(transition);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions clone() {
        // Object.clone keeps the runtime class, so the copy is still an AppRequestOptions.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions downsample(
            com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public AppRequestOptions k(Drawable drawable) {
        return (AppRequestOptions) super.k(drawable);
    }

    @Override
    public AppRequestOptions l() {
        return (AppRequestOptions) super.l();
    }

    @Override
    public AppRequestOptions W() {
        return (AppRequestOptions) super.W();
    }

    @Override
    public AppRequestOptions X() {
        return (AppRequestOptions) super.X();
    }

    @Override
    public AppRequestOptions Y() {
        return (AppRequestOptions) super.Y();
    }

    @Override
    public AppRequestOptions Z() {
        return (AppRequestOptions) super.Z();
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions d0(int resourceId) {
        return (AppRequestOptions) super.d0(resourceId);
    }

    @Override
    public AppRequestOptions e0(Drawable drawable) {
        return (AppRequestOptions) super.e0(drawable);
    }

    @Override
    public AppRequestOptions priority(com.bumptech.glide.Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    /**
     * Generic like the parent, so the value's type must still match the option's type.
     */
    @Override
    public <Y> AppRequestOptions set(com.bumptech.glide.load.Option<Y> option, Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions l0(g2.e_2 key) {
        return (AppRequestOptions) super.l0(key);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions n0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.n0(skipMemoryCache);
    }

    @Override
    public AppRequestOptions r0(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.r0(transformation);
    }

    @Override
    public AppRequestOptions u0(boolean isCacheable) {
        return (AppRequestOptions) super.u0(isCacheable);
    }
}
