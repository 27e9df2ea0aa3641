package unnamed;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;

import java.util.Date;

/**
 * Single item adapter showing the contact of a project and allowing
 * the user to remove it from the project.
 */
public class ProjectContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Parent activity that owns the recycler view */
    public final BaseActivity activity;

    /** Project to provide contact information */
    public final Project project;

    /** Notified when the contact item is clicked */
    public final ContactListener listener;

    // ---------- constructor methods -----------------------------------------------------------

    /**
     * @param activity parent activity.
     * @param project to provide contact information
     * @param contactingListener notified when the contact item is clicked.
     */
    public ProjectContactAdapter(BaseActivity activity, Project project, ContactListener contactingListener) {
        this.activity = activity;
        this.project = project;
        this.listener = contactingListener;
    }

    // ---------- private base methods ----------------------------------------------------------

    /**
     * Called in onBindViewHolder when the user clicks on current contact item.
     * @param view selected view.
     */
    private void onItemClick(View view) {
        // The click is ignored when there is no listener or the project has no contact.
        if (listener != null && StringChecks.isValidId(project.getContactId()))
            listener.onContactSelected(project.getContactId());
    }

    /**
     * Called within onItemLongClick menu when user has confirmed he wants to clean up current
     * contact information from current project.
     */
    private void onRemoveConfirmed(DialogInterface dialog, int which) {
        // Clears the contact, stamps the modification time and saves, then rebinds so the row
        // shows the empty text.
        project.setContactId(null);
        project.setModificationDate(new Date());
        project.save();
        notifyDataSetChanged();
    }

    /**
     * Called on each current contact item of the recycler view whenever user does a long click on a item.
     * @param view list item view
     */
    private boolean onItemLongClick(final View view) {

        // build our material design dialog.
        new MaterialAlertDialogBuilder(view.getContext(), R.style.MaterialAlertDialog_MaterialComponents)
                .setTitle(R.string.project_remove_contact)
                .setIcon(R.drawable.ic_action_warning)
                .setMessage(R.string.project_remove_contact_from_the_project)
                .setPositiveButton(R.string.global_yes, (dialog, which) -> onRemoveConfirmed(dialog, which))
                .setNegativeButton(R.string.global_no, (dialog, which) -> onCancelClick(dialog, which))
                .show();

        // Returning true consumes the long click so no normal click follows it.
        return true;
    }

    /**
     * Called whenever the dialog does not want to make any change to the current project.
     * @param dialog issuer of this event.
     * @param which negative button (indeed we do not check this).
     */
    public static void onCancelClick(DialogInterface dialog, int which) {
        // do nothing, just close the dialog
    }

    // ---------- public overridden methods -----------------------------------------------------

    @Override
    public int getItemCount() {
        // Always one row, even when the project has no contact.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        final View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_1_line_with_icon_large, parent, false);

        // create a new view
        return new ContactViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        final ContactViewHolder contactViewHolder = (ContactViewHolder)holder;
        contactViewHolder.icon.setImageResource(R.drawable.ic_contact_phone_black_48dp);

        final Long contactId = project.getContactId();
        // Without a contact no click listeners are set here, but listeners from an earlier bind
        // stay on the reused view.
        if (contactId == null) {
            // no current contact
            contactViewHolder.text.setText(R.string.global_empty_list);
        } else {
            // The name is looked up only when READ_CONTACTS is granted; otherwise the contact is
            // shown as not valid.
            final String contactName = ContextCompat.checkSelfPermission(ColorcatchApplication.getAppContext(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ? ContactResolver.getContactName(contactId) : null;

            // -- show the contact name when it could be resolved
            if (StringChecks.isNotEmpty(contactName)) {
                contactViewHolder.text.setText(contactName);
            } else {
                contactViewHolder.text.setText(R.string.project_contact_not_valid);
            }

            // -- event listeners
            contactViewHolder.layout.setOnClickListener(this::onItemClick);
            contactViewHolder.layout.setOnLongClickListener(this::onItemLongClick);
        }
    }

    // ---------- nested class ------------------------------------------------------------------

    /**
     * contact listener interface
     */
    public interface ContactListener {
        /**
         * Called when the user has clicked on the project contact.
         */
        void onContactSelected(long contactId);
    }
}
