/*
 * Casts the manager that Glide.with returns for an Activity or Context to AppGlideRequests; the
 * cast fails unless Glide is set up to create that class.
 */
package app.resources;

import android.app.Activity;
import android.content.Context;

public final class GlideHelper {

    public final static AppGlideRequests getRequests(Activity activity) {
        return (AppGlideRequests) com.bumptech.glide.Glide.with(activity);
    }

    public final static AppGlideRequests getRequests(Context context) {
        return (AppGlideRequests) com.bumptech.glide.Glide.with(context);
    }
}
