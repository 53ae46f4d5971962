package app.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Request builder that returns this type from its chained calls.
 */
public class AppRequestBuilder<TranscodeType>
        extends com.bumptech.glide.RequestBuilder<TranscodeType> {

    /**
     * Package-private, so only classes in app.resources, such as AppGlideRequests.as, create these
     * builders.
     */
    AppRequestBuilder(com.bumptech.glide.Glide glide,
                      com.bumptech.glide.RequestManager requestManager,
                      Class<TranscodeType> transcodeClass,
                      Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Like every override below, this casts the parent's result back to this type. That holds
     * while the parent returns this builder or a clone of it; any other object would throw
     * ClassCastException.
     */
    @Override
    public AppRequestBuilder<TranscodeType> v0(
            com.bumptech.glide.request.RequestListener<TranscodeType> l) {
        return (AppRequestBuilder<TranscodeType>) super.v0(l);
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> transition) {
        return (AppRequestBuilder<TranscodeType>) super.apply(transition);
    }

    /**
     * Not an override: a new name that returns the parent's e() result as this type.
     */
    public AppRequestBuilder<TranscodeType> autoClone() {
        return (AppRequestBuilder<TranscodeType>) super.e();
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // Object.clone keeps the runtime class, so the copy is still an AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(
            com.bumptech.glide
                    .load
                    .resource
                    .bitmap
                    .DownsampleStrategy downsampleStrategy) {

        return (AppRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> k(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.k(drawable);
    }

    /**
     * Each load overload has to be overridden separately; one left out returns the parent type and
     * ends the chain.
     */
    @Override
    public AppRequestBuilder<TranscodeType> load(Integer integer) {
        return (AppRequestBuilder<TranscodeType>) super.load(integer);
    }

    @Override
    public AppRequestBuilder<TranscodeType> M0(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.M0(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(byte[] model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> X() {
        return (AppRequestBuilder<TranscodeType>) super.X();
    }

    @Override
    public AppRequestBuilder<TranscodeType> Y() {
        return (AppRequestBuilder<TranscodeType>) super.Y();
    }

    @Override
    public AppRequestBuilder<TranscodeType> Z() {
        return (AppRequestBuilder<TranscodeType>) super.Z();
    }

    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> d0(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.d0(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e0(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.e0(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(com.bumptech.glide.Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(
            com.bumptech.glide.load.Option<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> l0(g2.e_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.l0(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> n0(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.n0(skipMemoryCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> r0(
            com.bumptech.glide.load.Transformation<Bitmap>
                    transformation) {
        return (AppRequestBuilder<TranscodeType>) super.r0(transformation);
    }

    /**
     * Not an override of transition(). Calling transition() directly returns the parent type, so
     * use this method to stay in the app's builder type.
     */
    public AppRequestBuilder<TranscodeType> setTransition(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> options) {
        return (AppRequestBuilder<TranscodeType>) super.transition(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> u0(boolean isCacheable) {
        return (AppRequestBuilder<TranscodeType>) super.u0(isCacheable);
    }
}
