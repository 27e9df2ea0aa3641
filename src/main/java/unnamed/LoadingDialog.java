/*
 * Shows a centered, lightly dimmed progress dialog built from the progress_hud layout. create
 * inflates the layout and hides the title and message views when their text is null or empty. It
 * then shows either the spinner or the validate icon, applies the cancel settings and shows the
 * dialog before returning it. Afterwards setTitle, setMessage, setValidateVisibility and reset
 * change the same views in place. The spinner's frame animation is started from
 * onWindowFocusChanged, so the spinnerImageView background has to be an AnimationDrawable.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.davies_colorgram.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog createDefault(Context context) {
        // No title or message, spinner shown, not cancelable and no cancel listener; like create,
        // this returns a dialog that is already showing.
        return create(context, null, null, true,false, null);
    }

    public static LoadingDialog create(
            Context context, CharSequence title, CharSequence message, boolean progress, boolean canCancel,
            DialogInterface.OnCancelListener cancelListener) {

        LoadingDialog dialog = new LoadingDialog(context);
        LayoutInflater layoutInflater = dialog.getLayoutInflater();
        View mView = layoutInflater.inflate(R.layout.progress_hud, null);

        dialog.setTitle("");
        dialog.setContentView(mView);

        // The title view is only looked up for a non-empty title; otherwise it is hidden, which
        // needs the layout to contain that id.
        TextView msgTxt = title != null && title.length() != 0 ?
                (TextView) dialog.findViewById(androidx.loader.R.id.title) : null;
        if (msgTxt != null) {
            msgTxt.setText(title);
        } else {
            dialog.findViewById(androidx.loader.R.id.title).setVisibility(View.GONE);
        }
        msgTxt = ( message != null && message.length() != 0) ?
                (TextView) dialog.findViewById(R.id.message) : null;
        if (msgTxt != null ) {
            msgTxt.setText(message);
        } else {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        }
        ImageView spinnerImageView = mView.findViewById(R.id.spinnerImageView);
        ImageView validateImageView = mView.findViewById(R.id.validateImageView);
        // Exactly one of the two icons ends up visible: progress true shows the spinner, false
        // swaps it for the validate icon.
        if(!progress) {
            spinnerImageView.setVisibility(View.GONE);
            validateImageView.setVisibility(View.VISIBLE);
        }
        else {
            spinnerImageView.setVisibility(View.VISIBLE);
            validateImageView.setVisibility(View.GONE);
        }

        dialog.setCancelable(canCancel);
        dialog.setOnCancelListener(cancelListener);

        // Gravity is written into the window's attribute object; the setAttributes call below
        // applies it together with the dim amount.
        dialog.getWindow().getAttributes().gravity=  Gravity.CENTER ;

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        // 0.2 dims the content behind the dialog lightly, to 20 percent.
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);

        // Showing here means every caller gets a dialog that is already on screen.
        dialog.show();
        return dialog;
    }

    /**
     * Hides the message, title and validate icon but leaves the spinner's visibility unchanged;
     * returns this so calls can be chained.
     */
    public LoadingDialog reset() {
        setMessage(null);
        setTitle(null);
        setValidateVisibility(View.GONE);
        return this;
    }

    /**
     * Does nothing if the layout has no message view; null or empty text hides the view instead of
     * clearing it.
     */
    public void setMessage(CharSequence message) {
        TextView txt = findViewById(R.id.message);
        if (txt != null) {
            if (message != null && message.length() > 0) {
                txt.setVisibility(View.VISIBLE);
                txt.setText(message);
                txt.invalidate();
            } else {
                txt.setVisibility(View.GONE);
            }
        }
    }

    public void setValidateVisibility(int visibility) {
        ImageView validateIcon = findViewById(R.id.validateImageView);
        if( validateIcon != null)
            validateIcon.setVisibility(visibility);
    }

    /**
     * Runs on both focus gain and loss and starts the spinner animation each time; the cast
     * requires the spinner background to be an AnimationDrawable.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ImageView imageView = findViewById(R.id.spinnerImageView);
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
        frameAnimation.start();  }

    /**
     * Writes into the layout's own title TextView and hides it for null or empty text, instead of
     * using the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView txt = findViewById(androidx.loader.R.id.title);
        if (txt != null) {
            if (title != null && title.length() > 0) {
                txt.setVisibility(View.VISIBLE);
                txt.setText(title);
                txt.invalidate();
            } else {
                txt.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void dismiss() {

        super.dismiss();
    }
}
