/*
 * Adapter that shows a single row for the project's location. With no country, the row shows a
 * prompt and, if the device has any location provider, a pulsing icon that asks the activity to
 * get a location. With a country, the row shows the formatted address and a home icon, and a long
 * press offers to clear the location. Clearing it calls notifyDataSetChanged, which rebinds the
 * row in its prompt state. A tap anywhere on the row opens the share intents.
 */
package unnamed;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.davies_colorgram.R;

import java.util.List;

public class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final BaseActivity activity;
    public final Project project;

    public ProjectAdapter(Project project, ProjectActivity activity) {
        this.activity = activity;
        this.project = project;
    }

    @Override
    public int getItemCount() {
            // Always exactly one row, whatever the project holds.
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        new StringBuilder().append("On bind view holder at pos ")
                .append(position)
                .append(" view type is : ")
                .append(type);

        ContactViewHolder myViewHolder = (ContactViewHolder) holder;

        myViewHolder.root.setOnClickListener(this::onProjectClick);

        // Only the country decides the branch, so a project with other address parts but no
        // country still shows the prompt.
        if (StringChecks.isEmpty(project.getLocationCountry())) {
            myViewHolder.text.setText(R.string.project_do_location);
            LocationManager locationManager = (LocationManager) ColorcatchApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getAllProviders();
            // With no providers the icon is only hidden, not given a click listener, so this row
            // offers no location request.
            if (providers.size() == 0) {
                ImageView imgGPSto = myViewHolder.icon;
                imgGPSto.setVisibility(View.INVISIBLE);
            } else {
                ImageView imgGPS = myViewHolder.icon;
                imgGPS.setVisibility(View.VISIBLE);
                imgGPS.setImageResource(R.drawable.ic_my_location_black_48dp);
                // Fades the icon between 60% and 100% opacity. Each pass lasts 1000 ms and
                // reverses, repeating until the animation is replaced.
                Animation animation1 = new AlphaAnimation(0.6f, 1.0f);
                animation1.setDuration(1000);
                animation1.setRepeatMode(Animation.REVERSE);
                animation1.setRepeatCount(Animation.INFINITE);
                imgGPS.setAnimation(animation1);
                imgGPS.setOnClickListener(this::onLocationClick);
            }
        } else { // We do have a location
            myViewHolder.text.setText(project.formatAddress());
            ImageView img2 = myViewHolder.icon;
            img2.setVisibility(View.VISIBLE);
            // A rebound holder may still carry the pulse from the prompt branch, so it is removed
            // before the home icon is shown.
            myViewHolder.icon.setAnimation(null);
            img2.setImageResource((R.drawable.ic_home_black_48dp));
            myViewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The check reads the application's current project, not the project held by
                    // this adapter.
                    if (ColorcatchApplication.getInstance().currentProject.getLocationCountry() != null) {
                        new MaterialAlertDialogBuilder(v.getContext(), R.style.MaterialAlertDialog_MaterialComponents)
                                .setTitle(R.string.project_remove_location)
                                .setIcon(R.drawable.ic_action_warning)
                                .setMessage(R.string.project_remove_location_from_the_project)
                                .setPositiveButton(android.R.string.ok, (di, i) -> onClearLocation(di, i))
                                .show();
                    }
                    return true;
                }
            });
        }
    }

    private void onClearLocation(DialogInterface di, int i) {
        // Both the app-wide last location and the project's location are cleared, so a stale fix
        // cannot restore the address.
        ColorcatchApplication.getInstance().lastLocation = null;
        project.clearLocation();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        new StringBuilder().append("InfosRecyclerAdapter - ViewType onCreateViewHolder is : ")
                .append(viewType);

        View view;
        // create a new view
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_1_line_with_icon_large, parent, false);
        return new ContactViewHolder(view);
    }

    private void onLocationClick(View view) {
        // The activity is both the target and the argument of this call.
        activity.requestLocationDefault(activity);
    }

    private void onProjectClick(View view) {
        ShareIntents.show(activity);
    }
}
