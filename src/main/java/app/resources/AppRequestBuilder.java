/*
 * Subclass of Glide's request builder that overrides the chained setters only to narrow their
 * return type, so a chain started from AppGlideRequests stays typed as AppRequestBuilder to the
 * end. Each method delegates to the parent and casts the result. The cast holds because the
 * parent's setters return the builder itself or a clone of it, and a clone keeps this runtime
 * class. The constructor is package-private, so builders are created inside this package by
 * AppGlideRequests.as().
 */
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
     * Package-private so that builders come from the request manager, which supplies the Glide
     * instance, manager and context they need.
     */
    AppRequestBuilder(com.bumptech.glide.Glide glide,
                      com.bumptech.glide.RequestManager requestManager,
                      Class<TranscodeType> transcodeClass,
                      Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> listener(
            com.bumptech.glide.request.RequestListener<TranscodeType> l) {
        return (AppRequestBuilder<TranscodeType>) super.listener(l);
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> transition) {
        // Merges the given options into this builder's own; the argument may be any
        // BaseRequestOptions, including a plain RequestOptions.
        return (AppRequestBuilder<TranscodeType>) super.apply(transition);
    }

    /**
     * Returns the parent's autoClone() result as this type.
     */
    public AppRequestBuilder<TranscodeType> autoClone() {
        // In Glide, autoClone makes later setter calls act on a clone rather than on this builder;
        // the cast relies on that clone keeping this subclass.
        return (AppRequestBuilder<TranscodeType>) super.autoClone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // The parent's clone keeps the runtime class, so the result is still an AppRequestBuilder
        // and the cast holds.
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
    public AppRequestBuilder<TranscodeType> error(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.error(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Integer integer) {
        // Each load overload forwards to the matching parent overload, so Java's overload
        // resolution on the argument type decides how the model is read.
        return (AppRequestBuilder<TranscodeType>) super.load(integer);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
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
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        // Width and height are forwarded without checks here.
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(com.bumptech.glide.Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(
            com.bumptech.glide.load.Option<Y> option, Y value) {
        // Y ties the value's type to the option's type at compile time, so a mismatched value is
        // rejected before it reaches the parent.
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key key) {
        return (AppRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(
            com.bumptech.glide.load.Transformation<Bitmap>
                    transformation) {
        // This overload accepts only Bitmap transformations.
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * Named setTransition instead of overriding transition. The parent's transition stays callable
     * but returns the plain RequestBuilder type, so this is the method that keeps the chain typed.
     */
    public AppRequestBuilder<TranscodeType> setTransition(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> options) {
        return (AppRequestBuilder<TranscodeType>) super.transition(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean isCacheable) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(isCacheable);
    }
}
