/*
 * Sets the drawable passed to the constructor as the TextInputLayout's end icon and clears both
 * its click and long-click listeners, so the icon has no tap handling of its own.
 */
package unnamed;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;

public class ClearTextEndIconDelegate extends EndIconHandler {
    @Override
    public void setUpEndIcon() {
        super.textInputLayout.setEndIconDrawable(this.customEndIcon);

        super.textInputLayout.setEndIconOnClickListener(null);

        super.textInputLayout.setEndIconOnLongClickListener(null);
    }

    public ClearTextEndIconDelegate(@NonNull TextInputLayout textInputLayout, @DrawableRes int customEndIcon) {
        super(textInputLayout, customEndIcon);
    }
}
