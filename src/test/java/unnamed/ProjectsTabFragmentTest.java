/*
 * Checks the projects tab end to end. One project is stored through the DAO and loaded, the main
 * activity is launched and its tab at pager position 0 is taken. Tapping the first row starts
 * ProjectActivity with that project as the app's current one; the add button stores a second
 * project, makes it current and names it with the project string and its count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivityTest;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTabFragmentTest {

    /** The tab lists the projects; a tap opens one, the add button creates one and opens it. */
    @Test
    public void listsCreatesAndOpensProjects() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        AppRun.pastFirstRun("PH");
        app.startApplication();
        // The project is inserted and loaded before launch, so the tab's list already holds it.
        Project kitchen = new Project();
        kitchen.setName("Kitchen");
        kitchen.setCreationDate(new Date());
        app.daoSession.getProjectDao().insert(kitchen);
        app.loadProjects();
        ColorcatchActivity main = (ColorcatchActivity) AppRun.launch();

        ProjectsTabFragment tab = ColorcatchActivityTest.tab(main, 0);
        // Row 0 may not be laid out yet; waits up to 5000 ms for its holder, since clicking a null
        // holder would throw.
        AppRun.waitFor(() -> tab.recyclerView.findViewHolderForAdapterPosition(0) != null, 5000);
        tab.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(kitchen.getProjectId(), app.currentProject.getProjectId());

        tab.getView().findViewById(R.id.addItemButton).performClick();
        assertEquals(ProjectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, app.daoSession.getProjectDao().count());
        assertSame(app.projects.get(1), app.currentProject);
        // The new project is the second, so its name is the localized project word followed by 2.
        assertEquals(main.getString(R.string.project_project) + " 2", app.currentProject.getName());
    }
}
