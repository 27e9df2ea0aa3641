/*
 * Shows the connected device's serial number and its hardware, firmware and CPLD versions in a
 * frameless dialog placed near the top of the screen. Each line combines a string resource with a
 * value read from ColorcatchApplication's usbDeviceHandler and falls back to "N/C" when there is
 * no device or the value cannot be read. Tapping the content dismisses the dialog, and a
 * configuration change dismisses it instead of rebuilding it.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.davies_colorgram.R;

public class NanoInfoDialogFragment extends DialogFragment {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // dismissAllowingStateLoss avoids the IllegalStateException that dismiss can throw once
        // the state has been saved.
        dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nano_info_dialog_fragment, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView serialTextView = view.findViewById(R.id.nanoSerialInfo);
        // The whatInfo codes follow getNanoInfo's mapping, so hardware is 2 and firmware is 1 even
        // though they are set in the opposite order here.
        serialTextView.setText(getInfoText(R.string.nano_info_serial_text, 0));

        TextView hwTextView = view.findViewById(R.id.nanoHWInfo);
        hwTextView.setText(getInfoText(R.string.nano_info_hw_text, 2));

        TextView fwTextView = view.findViewById(R.id.nanoFWInfo);
        fwTextView.setText(getInfoText(R.string.nano_info_fw_text, 1));

        TextView cpldTextView = view.findViewById(R.id.nanoCPLDInfo);
        cpldTextView.setText(getInfoText(R.string.nano_info_cpld_text, 3));

        return view;
    }

    // whatInfo: 0 serial, 1 firmware, 2 hardware, 3 CPLD version
    public final String getNanoInfo(int whatInfo) {
        // Throws when there is no device or no device state; getInfoText turns that into the
        // fallback text.
        NanoDevice nano = ColorcatchApplication.getInstance().usbDeviceHandler;
        if (nano != null && nano.deviceState != null) {
            switch (whatInfo) {
                case 0:
                    return nano.deviceState.getSerial();
                case 1:
                    return StringChecks.formatVersion(nano.deviceState.bufferOne);
                case 2:
                    return StringChecks.formatVersion(nano.deviceState.bufferTwo);
                case 3:
                    return StringChecks.formatVersion(nano.deviceState.bufferThree);
                default:
                    return "N/C";
            }
        } else {
            throw new IllegalStateException("No Nano device connected");
        }
    }

    public final String getInfoText(@StringRes int stringRes, int whatInfo) {
        String text = "N/C";
        try {
            // Any exception, from the device lookup or from formatting the string, leaves text as
            // "N/C".
            text = getString(stringRes, getNanoInfo(whatInfo));
        } catch (Exception e) {
        }
        return text;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            // A color of 0 is fully transparent, so only the inflated layout shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.TOP);
            int topMargin = getResources().getDimensionPixelSize(R.dimen.nano_dialog_fragment_top_position);
            // With TOP gravity, y is the offset from the top edge, taken in pixels from a
            // dimension resource.
            window.getAttributes().y = topMargin;
        }
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
    }
}
