package unnamed;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.davies_colorgram.R;

import java.util.Date;

/**Show the title of the current project. Handle the updates on the title of the project,
 * updated the title when the user gave the focus out of the edit text or when clicking on the
 * 'action done' button.
 */
public class ProjectTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    public final Project project;
    public final TitleListener listener;

    public ProjectTitleAdapter(Project project, TitleListener listener) {
        this.project = project;
        this.listener = listener;
    }

    /**Save the current project when the  focus is lost on the title of the project.*/
    private void onFocusChange(NoteViewHolder holder, View v, View view, boolean hasFoc) {
        if (!hasFoc) {
            if (holder.textInputLayout.getEditText().getText().length() > 0) {
                saveTitle(v, holder);
            }
        }
    }

    /**Save the current project when the ok button is pressed (done button).*/
    private boolean onEditorAction(NoteViewHolder holder, View v, TextView textV, int id, KeyEvent keyE) {
        if (id == EditorInfo.IME_ACTION_DONE) {
            if (holder.textInputLayout.getEditText().getText().length() > 0) {
                saveTitle(v, holder);
            }
        }
        return false;
    }

    public final void saveTitle(View v, NoteViewHolder vh) {
        //set the color of the text
        vh.textInputLayout.getEditText().setTextColor(ColorScale.getColor(R.color.colorOnSurface));
        //Save the title of the project:
        //change the name of the project and update the modification date:
        ColorcatchApplication.getInstance().currentProject.setName(vh.textInputLayout.getEditText().getText()
                .toString());
        ColorcatchApplication.getInstance().currentProject.setModificationDate(new Date());
        ColorcatchApplication.getInstance().currentProject.save();
        listener.onTitleSaved(vh.textInputLayout.getEditText().getText().toString());
        v.clearFocus();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        new StringBuilder().append("On bind view holder at pos ").append(position).append(" view type is : ")
                .append(holder.getItemViewType());

        String projectTitle = project.getName();
        NoteViewHolder vh = (NoteViewHolder) holder;
        if(StringChecks.hasText(projectTitle)){
            vh.textInputLayout.getEditText().setText(projectTitle);
            vh.textInputLayout.getEditText().setTextColor(ColorScale.getColor(R.color.colorOnSurface));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_title_text, parent, false);
        NoteViewHolder vh = new NoteViewHolder(v);
        //put the hint in the text hint field
        vh.textInputLayout.setHint(R.string.project_project_name);
        vh.textInputLayout.getEditText().setOnEditorActionListener((textView, id, keyEvent) -> onEditorAction(vh, v, textView, id, keyEvent));
        //change foc listener to update the title when user click on screen without pressing enter:
        vh.textInputLayout.getEditText().setOnFocusChangeListener((vie, hasFoc) -> onFocusChange(vh, v, vie, hasFoc));
        return vh;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    public interface TitleListener {
        void onTitleSaved(String newName);
    }
}
