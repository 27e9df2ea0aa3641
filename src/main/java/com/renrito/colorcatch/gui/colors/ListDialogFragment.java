/*
 * Shows a single-choice list dialog built from its arguments and reports the tapped index, along
 * with a caller-chosen view type, to an ItemChoiceListener. newInstance packs the title, items,
 * icon and view type into the arguments and stores the listener in a static field. onCreateDialog
 * reads them back and builds a Material alert dialog. Because the listener is static, the latest
 * newInstance call sets the target for every instance, and the click handler falls back to the
 * host activity when that target is missing or stale.
 */
package com.renrito.colorcatch.gui.colors;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.renrito.davies_colorgram.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import unnamed.StringChecks;

public class ListDialogFragment extends DialogFragment {
    /**
     * Receives the chosen position in items and the viewType given to newInstance, so one listener
     * can tell several lists apart.
     */
    public interface ItemChoiceListener {
        void onItemChosen(int item, int viewType);
    }

    /**
     * Shared by all instances and overwritten by each newInstance call; it is not part of the
     * arguments, so it does not come back from a saved state.
     */
    public static ItemChoiceListener itemChoiceListener;

    public static ListDialogFragment newInstance(final ItemChoiceListener listener,
                                                 final String title, final CharSequence[] items,
                                                 final int iconResource, final int viewType) {
        ListDialogFragment fragment = new ListDialogFragment();

        // Bundle arguments to fragment
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putCharSequenceArray("items", items);
        // Passing -1 shows the launcher icon, because onCreateDialog swaps -1 for
        // R.mipmap.ic_launcher.
        args.putInt("icon", iconResource);
        args.putInt("viewType", viewType);
        fragment.setArguments(args);

        itemChoiceListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final String caption = getArguments().getString("title");
        // The -1 default also covers arguments that lack the key, which gives the same
        // launcher-icon fallback.
        int icon = getArguments().getInt("icon", -1);
        if(icon == -1) {
            icon = R.mipmap.ic_launcher;
        }
        final CharSequence[] items = getArguments().getCharSequenceArray("items");
        final int viewType = getArguments().getInt("viewType");

        // The title falls back to app_name when StringChecks.isEmpty holds for the caption. The
        // items form a plain list, so a tap dismisses the dialog and calls onClick with its index
        // as which.
        return new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialog_MaterialComponents)
                .setTitle(StringChecks.isEmpty(caption) ? getString(R.string.app_name) : caption)
                .setIcon(icon)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ItemChoiceListener listener = itemChoiceListener;
                        // Uses the host activity when no listener is stored, or when the stored
                        // one is an Activity other than the current host, as after this retained
                        // fragment is attached to a recreated activity. The host is used only if
                        // it implements ItemChoiceListener.
                        if ((listener == null || (listener instanceof Activity && listener != getActivity()))
                                && getActivity() instanceof ItemChoiceListener) {
                            listener = (ItemChoiceListener) getActivity();
                        }
                        // If neither source gives a listener, the tap is dropped.
                        if (listener != null) {
                            listener.onItemChosen(which, viewType);
                        }
                    }
                }
        )
        .create();
    }

    @Override
    public void onDestroyView() {
        // A retained dialog would send its dismiss message when its view is destroyed during a
        // configuration change, which would close it. Clearing the message keeps it open across
        // rotation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }
}
