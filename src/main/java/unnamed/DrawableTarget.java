/*
 * Turns either a drawable resource id or a Bitmap into a Drawable and hands it to the subclass's
 * applyDrawable; the boolean flags that go with it differ between the two paths.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import com.google.android.gms.common.internal.Preconditions;

public abstract class DrawableTarget {
    
    public int drawableRes;

    final public void loadResource(Context context, DrawableCache transitionFactory, boolean isFirstResource) {
        // A drawableRes of 0 gives a null drawable instead of a resource lookup, and
        // isFirstResource is passed on as the second argument.
        Drawable drawable = drawableRes != 0 ? context.getResources().getDrawable(drawableRes) : null;
        applyDrawable(drawable, isFirstResource, false, false);
    }

    final public void loadBitmap(Context context, Bitmap bitmap, boolean isFirstResource) {
        Preconditions.checkNotNull(bitmap);
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // On the bitmap path, only the last flag is passed as true.
        applyDrawable(drawable, false, false, true);
    }

    public abstract void applyDrawable(@Nullable Drawable resource, boolean isLoading, boolean isLoaded, boolean isComplete);

}
