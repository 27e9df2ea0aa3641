/*
 * Gives a view an elevation that is animated with its state, loads a state list animator from
 * styled attributes, or makes the view's outline follow its bounds. applyElevation builds a
 * StateListAnimator for the elevation property, and loadStateListAnimator takes one from an
 * attribute instead. Each method stands alone and needs API 21.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;

@RequiresApi(21)
public class ViewElevationHelper {
  /**
   * Holds one attribute id; loadStateListAnimator reads it at index 0.
   */
  public static final int[] STATE_LIST_ANIMATOR_ATTRS = new int[]{16843848};

  public static void applyElevation(@NonNull View view, float elevation) {
    // A StateListAnimator runs the first entry whose states match, so the more specific liftable
    // entry must come before the general enabled one.
    StateListAnimator stateListAnimator = new StateListAnimator();
    int duration = view.getResources()
        .getInteger(R.integer.app_bar_elevation_anim_duration);

    // Animate when transitioning to liftable and not lifted
    stateListAnimator.addState(new int[]{android.R.attr.state_enabled,
            R.attr.state_liftable, -R.attr.state_lifted},
        ObjectAnimator.ofFloat(view, "elevation", 0).setDuration(duration));
    // Animate when transitioning to not liftable
    stateListAnimator.addState(new int[]{android.R.attr.state_enabled},
        ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(duration));
    // Just set elevation if not enabled
    stateListAnimator.addState(new int[]{},
        ObjectAnimator.ofFloat(view, "elevation", 0).setDuration(0));

    view.setStateListAnimator(stateListAnimator);
  }

  /**
   * Loads the state list animator given by the stateListAnimator attribute, if it is set.
   */
  public static void loadStateListAnimator(@NonNull View view, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    Context context = view.getContext();
    TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(
        context, attrs, STATE_LIST_ANIMATOR_ATTRS, defStyleAttr, defStyleRes);
    try {
      // Leaves the view's current animator in place when the attribute has no value.
      if (typedArray.hasValue(0)) {
        int stateListAnimResId = typedArray.getResourceId(0, 0);
        StateListAnimator animator =
            AnimatorInflater.loadStateListAnimator(context, stateListAnimResId);
        view.setStateListAnimator(animator);
      }
    } finally {
      // Recycled in finally so the TypedArray is returned even if loading the animator throws.
      typedArray.recycle();
    }
  }

  public static void setBoundsOutline(@NonNull View view) {
    // The view's outline, which the framework uses to cast its elevation shadow, follows its
    // rectangular bounds.
    view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
  }
}
