/*
 * Looks up the selected mask colour from shared app state when the dialog is built, shows its note
 * in a plain text field and writes the edited text back on Save; Cancel only dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.davies_colorgram.R;

/**
 * Edits the note of the selected mask color of the painting (app.selectedMaskPosition); Save stores it
 * on the color.
 */
public class ColorNoteDialogFragment extends DialogFragment
{
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Read once per dialog creation, so the dialog edits the colour selected at that moment,
        // also when it is recreated after a configuration change.
        final Color color = app.currentPhoto.getMaskColorSample().getColorByPosition(app.selectedMaskPosition);
        final EditText noteText = new EditText(requireContext());
        noteText.setText(color.getNote());
        return new MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog_MaterialComponents)
                .setTitle(R.string.painting_tool_note)
                .setView(noteText)
                .setPositiveButton(R.string.global_save, (dialog, which) -> {
                    color.setNote(noteText.getText().toString());
                    // A transient colour keeps the new note in memory only; update() is called
                    // just for colours that are not transient.
                    if (!color.isTransient())
                        color.update();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
