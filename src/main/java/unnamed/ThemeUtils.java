package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;
import com.google.android.material.R;

/** This class contains some utility methods for applying theme overlays. */
public class ThemeUtils {

  /**
   * Order matters: index 0 is android:theme and index 1 is ThemeAttrs.theme, read by position
   * below.
   */
  public static final int[] THEME_ATTRS = {android.R.attr.theme, R.attr.theme};
  public static final int[] OVERLAY_ATTRS = {R.attr.materialThemeOverlay};

  /**
   * Extracts the theme specified in {@code attrs}, preferring {@code android:theme}, or {@code 0}
   * if no theme is explicitly specified.
   *
   * @param context the context used to resolve the attributes.
   */
  @StyleRes
  public static int getThemeFromAttrs(@NonNull Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS);
    int androidTheme = a.getResourceId(0, 0);
    int appCompatTheme = a.getResourceId(1, 0);
    a.recycle();
    // android:theme wins. The result is 0 when neither attribute is set.
    return androidTheme == 0 ? appCompatTheme : androidTheme;
  }

  /**
   * Returns 0 when no materialThemeOverlay resolves from the attributes, style attribute or
   * default style.
   */
  @StyleRes
  public static int getOverlayThemeResId(
      @NonNull Context context,
      @Nullable AttributeSet set,
      @AttrRes int defStyleAttr,
      @StyleRes int defStyleRes) {
    int themeId = 0;
    TypedArray a = context.obtainStyledAttributes(set, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
    themeId = a.getResourceId(0, 0);
    a.recycle();

    return themeId;
  }

  /**
   * Wraps the {@code context} with the overlay theme specified in {@code set}, if any and if the
   * context does not already use it. Otherwise returns the {@code context} unchanged.
   *
   * @param context the base context.
   * @return the theme wrapped context.
   */
  @NonNull
  public static Context wrapWithTheme(
      @NonNull Context context,
      @Nullable AttributeSet set,
      @AttrRes int defStyleAttr,
      @StyleRes int defStyleRes) {
    final int themeId = getOverlayThemeResId(context, set, defStyleAttr, defStyleRes);

    // Skips wrapping when the context already uses this overlay, so the same overlay is not
    // stacked twice.
    boolean themableContext =
        context instanceof ContextThemeWrapper
            && ((ContextThemeWrapper) context).getThemeResId() == themeId;

    if (themeId == 0 || themableContext) {
      return context;
    } else {
      ContextThemeWrapper wrappedWithOverlayTheme = new ContextThemeWrapper(context, themeId);

      // The theme from the attributes is applied on top of the overlay

      int originalThemeId = ThemeUtils.getThemeFromAttrs(context, set);

      if (originalThemeId != 0) {
        // Force is true so the view's own theme attributes override the overlay's values.
        wrappedWithOverlayTheme.getTheme().applyStyle(originalThemeId, true);
      }

      return wrappedWithOverlayTheme;
    }
  }
}
