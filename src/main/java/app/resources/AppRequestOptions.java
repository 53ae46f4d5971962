/*
 * Final subclass of Glide's RequestOptions whose chained setters each call the parent and cast the
 * result back, so option chains keep this type. AppGlideRequests.setRequestOptions wraps any other
 * options in a new instance of this class, so the manager's stored options are always of this
 * type. The casts rely on the parent returning this object or a clone of it, and a clone keeps
 * this final runtime class.
 */
package app.resources;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Request options that return this type from their chained calls.
 */
public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions {
    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> transition) {
        // Merges another options object into this one; AppGlideRequests calls it on a fresh
        // instance to turn any RequestOptions into this class.
        return (AppRequestOptions) super.apply(transition);
    }

    @Override
    public AppRequestOptions autoClone() {
        // After autoClone, later setter calls work on a clone, leaving this instance unchanged for
        // anyone else holding it.
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public AppRequestOptions clone() {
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
    public AppRequestOptions error(Drawable drawable) {
        return (AppRequestOptions) super.error(drawable);
    }

    @Override
    public AppRequestOptions lock() {
        // After lock, the parent rejects further changes to this instance unless autoClone is set,
        // so any change must be made on a clone.
        return (AppRequestOptions) super.lock();
    }

    @Override
    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    public AppRequestOptions optionalCircleCrop() {
        return (AppRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        // Width and height are forwarded as given, without checks here.
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions placeholder(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public AppRequestOptions placeholder(Drawable drawable) {
        return (AppRequestOptions) super.placeholder(drawable);
    }

    @Override
    public AppRequestOptions priority(com.bumptech.glide.Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> AppRequestOptions set(com.bumptech.glide.load.Option<Y> option, Y value) {
        // Y binds the value's type to the option's type at compile time.
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions signature(com.bumptech.glide.load.Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public AppRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        // This overload accepts only Bitmap transformations.
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    public AppRequestOptions useAnimationPool(boolean isCacheable) {
        return (AppRequestOptions) super.useAnimationPool(isCacheable);
    }
}
