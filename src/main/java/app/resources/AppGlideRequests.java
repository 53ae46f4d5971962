/*
 * Glide request manager whose builders and options come back as the app's own subclasses, so
 * chained calls keep those types. Builders are created in as(). The asBitmap, asDrawable and
 * asFile overrides and the three load helpers only narrow the type of what the parent returns.
 * setRequestOptions is where options reach the manager, and it makes sure they are stored as
 * AppRequestOptions.
 */
package app.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Request manager that hands out {@link AppRequestBuilder}s and always applies
 * {@link AppRequestOptions}.
 */
public class AppGlideRequests extends com.bumptech.glide.RequestManager {
    public AppGlideRequests(
            @androidx.annotation.NonNull com.bumptech.glide.Glide glide,
            @androidx.annotation.NonNull com.bumptech.glide.manager.Lifecycle lifecycle,
            @androidx.annotation.NonNull RequestManagerTreeNode treeNode,
            @androidx.annotation.NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Hands the manager's own glide and context fields to the builder, so each builder works
        // against the same Glide instance and context as this manager.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public AppRequestBuilder<File> asFile() {
        return (AppRequestBuilder<File>) super.asFile();
    }

    public AppRequestBuilder<Drawable> loadDrawableId(Integer resourceId) {
        // The boxed Integer selects the parent's resource-id overload of load, which yields a
        // drawable builder that the cast narrows.
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }

    public AppRequestBuilder<Drawable> loadDrawablePath(String path) {
        return (AppRequestBuilder<Drawable>) super.load(path);
    }

    public AppRequestBuilder<Drawable> loadDrawableBytes(byte[] resource) {
        return (AppRequestBuilder<Drawable>) super.load(resource);
    }

    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions toAdd) {
        // An AppRequestOptions is passed through without an extra merge; anything else is merged
        // into a fresh instance before it is stored.
        if (toAdd instanceof AppRequestOptions) {
            super.setRequestOptions(toAdd);
        } else {
            // Wrap other options so that the app's own options type is always the one applied.
            super.setRequestOptions(new AppRequestOptions().apply(toAdd));
        }
    }
}
