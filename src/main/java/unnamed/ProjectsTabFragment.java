/*
 * Lists the projects in the application object's shared projects list and opens ProjectActivity
 * for one of them. A project is opened by storing it as the application's currentProject before
 * the activity starts. A new project is inserted into the database and the shared list first, then
 * opened the same way. The rows read the shared list directly, so onResume redraws them and
 * toggles the empty placeholder after the project screen may have changed the list.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.davies_colorgram.R;

import java.util.Date;

/**
 * Projects tab: the list of the user's projects; a tap opens the project, the add button creates
 * a new one and opens it.
 */
public class ProjectsTabFragment extends Fragment {

    public RecyclerView recyclerView;
    public View placeholderLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview_recycler_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((androidx.appcompat.widget.Toolbar) view.findViewById(R.id.listviewrecyclerMaterialAppBar))
                .setTitle(R.string.main_projects);
        view.findViewById(R.id.addItemButton).setOnClickListener(v -> createProject());
        placeholderLayout = view.findViewById(R.id.project_placeholder);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ProjectListAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Projects may have been renamed or deleted on the project screen
        if (recyclerView != null) {
            boolean empty = ColorcatchApplication.getInstance().projects.isEmpty();
            // The placeholder shows only for an empty list; the rows redraw either way.
            placeholderLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void createProject() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Project project = new Project();
        // The default name is the project_project string plus the count after adding; with two
        // projects, the new one gets the number 3.
        project.setName(getString(R.string.project_project) + " " + (app.projects.size() + 1));
        project.setCreationDate(new Date());
        project.setModificationDate(new Date());
        // Written to the database before it joins the shared list and is opened.
        app.daoSession.getProjectDao().insert(project);
        app.projects.add(project);
        openProject(project);
    }

    public void openProject(Project project) {
        // The project is handed over through the application object, not the intent, which carries
        // no extras.
        ColorcatchApplication.getInstance().currentProject = project;
        startActivity(new Intent(getActivity(), ProjectActivity.class));
    }

    /**
     * One row per project: its name and creation date.
     */
    public class ProjectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_two_lines_text, parent, false);
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Positions index the shared list directly, so row order is the list's order.
            final Project project = ColorcatchApplication.getInstance().projects.get(position);
            ((TextView) holder.itemView.findViewById(R.id.text1TextView)).setText(project.getName());
            ((TextView) holder.itemView.findViewById(R.id.text2TextView)).setText(project.getCreationDate() == null ? ""
                    : DateFormat.getDateFormat(holder.itemView.getContext()).format(project.getCreationDate()));
            // The click handler captures this row's project and is set again on each bind, because
            // holders are reused.
            holder.itemView.setOnClickListener(v -> openProject(project));
        }

        @Override
        public int getItemCount() {
            return ColorcatchApplication.getInstance().projects.size();
        }
    }
}
