/*
 * Single-row RecyclerView adapter that shows and edits a project's notes in one text field. The
 * row is filled from the project's notes when bound. Text is saved when the user presses Done or
 * the field loses focus, provided it is not empty. Saving writes to the application's current
 * project, not to the project passed in.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.davies_colorgram.R;

import java.util.Date;

public class ProjectNoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source of the notes shown in the field at bind time.
     */
    public final Project project;

    public ProjectNoteAdapter(final Project obj) {
        this.project = obj;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parent, int position) {

        new StringBuilder().append("On bind view holder at pos ").append(position).append(" view type is : ")
                .append(parent.getItemViewType());

        final String texte = project.getNotes();
        // The cast holds because onCreateViewHolder creates only NoteViewHolder instances.
        final NoteViewHolder holder = (NoteViewHolder) parent;
        // If the notes fail the isNotEmpty check, the field keeps whatever text it already has.
        if (StringChecks.isNotEmpty(texte)) {
            holder.textInputLayout.getEditText().setText(texte);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        final View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_title_text, parent, false);

        final NoteViewHolder holder = new NoteViewHolder(view);

        holder.textInputLayout.setHint(R.string.project_notes);
        // Both listeners capture this holder and the inflated row view, and saveNote later uses
        // that view to clear focus.
        holder.textInputLayout.getEditText().setOnEditorActionListener((v, actionId, event) -> onEditorAction(holder, view, v, actionId, event));
        holder.textInputLayout.getEditText().setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(holder, view, v, hasFocus));
        return holder;
    }

    private boolean onEditorAction(final NoteViewHolder holder, final View view, final TextView v, final int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (holder.textInputLayout.getEditText().getText().length() > 0) {
                saveNote(view, holder);
            }
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    private void onFocusChanged(final NoteViewHolder holder, final View view, final View v, boolean hasFocus) {
        // save note if focus is lost and there is some text
        if (!hasFocus && holder.textInputLayout.getEditText().getText().length() > 0) {
            saveNote(view, holder);
        }
    }

    public final void saveNote(final View view, final NoteViewHolder holder) {
        // save note
        ColorcatchApplication.getInstance().currentProject.setNotes(holder.textInputLayout.getEditText().getText().toString());
        ColorcatchApplication.getInstance().currentProject.setModificationDate(new Date());
        ColorcatchApplication.getInstance().currentProject.save();
        // Clearing focus after the save ends editing in the row.
        view.clearFocus();
    }

    @Override
    public int getItemCount() {
        // Always one row, the notes field.
        return 1;
    }
}
