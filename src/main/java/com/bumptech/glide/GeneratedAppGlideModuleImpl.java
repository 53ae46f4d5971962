/*
 * isManifestParsingEnabled returning false keeps Glide from also looking for modules declared in
 * the manifest. The factory's constructor reference makes every RequestManager an
 * AppGlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;

import app.resources.AppGlideRequests;

/**
 * The app's Glide module, written as Glide's annotation processor would generate it (no processor
 * runs in this build). Glide finds it by this name and builds every request manager through it, so
 * Glide.with() hands out AppGlideRequests (see GlideHelper).
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * Glide calls this constructor reflectively with a Context, which is not kept.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return AppGlideRequests::new;
    }
}
