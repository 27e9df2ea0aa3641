/*
 * Opens the update-merge screen on one stored project with a pending update attached. Each test
 * first changes the update in @Before, then checks which check boxes and media buttons appear and
 * what saveActionView writes back to the database. The screen takes its project from the
 * application's projectSelection, so that list must be set before the activity is built.
 */
package com.renrito.colorcatch.gui.imports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;

import unnamed.ProjectUpdate;

/** The merge rules of an imported update: what is offered, and what saving keeps. */
@RunWith(RobolectricTestRunner.class)
public class ProjectUpdateDatasSelectActivityTest {
    ColorcatchApplication app;
    Project project;
    ProjectUpdate update;

    @Before
    public void storedProjectWithAnUpdate() {
        app = ColorcatchApplication.getInstance();
        // Sets up an install that is past its first run with country "PH", so that
        // startApplication opens the database without the country screen.
        AppRun.pastFirstRun("PH");
        app.startApplication();
        project = new Project();
        project.setName("Garden");
        project.setNotes("Fence");
        project.setLocationStreet1("3 Luna Road");
        project.setLocationCity("Cebu");
        project.setLocationCountry("PH");
        project.setLocationLatitude(10.3);
        project.setLocationLongitude(123.9);
        // The stored project is dated 1000 ms and the update 2000 ms, so the update is the newer
        // one.
        project.setModificationDate(new Date(1000));
        app.daoSession.getProjectDao().insert(project);
        update = new ProjectUpdate();
        update.setName("Garden");
        update.setNotes("Fence");
        update.setLocationStreet1("3 Luna Road");
        update.setLocationCity("Cebu");
        update.setLocationCountry("PH");
        // The update leaves latitude and longitude unset; the address test sets them itself.
        update.setModificationDate(new Date(2000));
        project.pendingUpdate = update;
        // A singleton list makes this project the only one the screen handles.
        app.projectSelection = Collections.singletonList(project);
    }

    ProjectUpdateDatasSelectActivity open() {
        // setup() runs create, start and resume, so a screen that finishes while being created is
        // already finishing when returned.
        return Robolectric.buildActivity(ProjectUpdateDatasSelectActivity.class).setup().get();
    }

    @Test
    public void withNothingChangedOnlyTheDateIsTakenAndTheScreenCloses() {
        ProjectUpdateDatasSelectActivity merge = open();
        // With every offered field equal, the screen saves at once and finishes. The stored date
        // becomes the update's 2000 ms while the notes stay "Fence".
        assertTrue(merge.isFinishing());
        assertEquals(new Date(2000), app.daoSession.getProjectDao().load(project.getProjectId()).getModificationDate());
        assertEquals("Fence", project.getNotes());
    }

    @Test
    public void aCheckedNewAddressBringsBothCoordinates() {
        update.setLocationStreet1("7 Osmena Boulevard");
        update.setLocationLatitude(10.31);
        update.setLocationLongitude(123.89);
        ProjectUpdateDatasSelectActivity merge = open();
        // A changed street keeps the screen open. Name and notes are equal, so their boxes are
        // hidden, and the new address starts checked.
        assertFalse(merge.isFinishing());
        assertEquals(View.GONE, merge.newNameCheck.getVisibility());
        assertEquals(View.GONE, merge.newNotesCheck.getVisibility());
        assertTrue(merge.newLocationCheck.isChecked());
        assertFalse(merge.oldLocationCheck.isChecked());
        merge.saveActionView(null);
        Project stored = app.daoSession.getProjectDao().load(project.getProjectId());
        assertEquals("7 Osmena Boulevard", stored.getLocationStreet1());
        // There is no box of their own for the coordinates: they come with the checked address.
        assertEquals(10.31, stored.getLocationLatitude(), 1e-9);
        assertEquals(123.89, stored.getLocationLongitude(), 1e-9);
    }

    @Test
    public void aVoiceNoteOfTheUpdateAloneIsOfferedAndTakesTheProjectsName() throws Exception {
        File received = new File(app.getFilesDir(), "temp_Garden.m4a");
        Files.write(received.toPath(), new byte[]{7, 8});
        update.setVoiceNoteFile(received.getName());
        ProjectUpdateDatasSelectActivity merge = open();
        // The project has no voice note, so its media button is invisible, while the update's note
        // is offered and checked.
        assertEquals(View.INVISIBLE, merge.oldMediaButton.getVisibility());
        assertEquals(View.VISIBLE, merge.newMediaButton.getVisibility());
        assertTrue(merge.newVoiceNotesCheck.isChecked());
        merge.saveActionView(null);
        String note = app.daoSession.getProjectDao().load(project.getProjectId()).getVoiceNoteURL();
        // The received note is moved under the project id with the ".m4a" extension. Its bytes are
        // kept and the temporary file is gone.
        assertEquals(project.getProjectId() + ".m4a", note);
        assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(new File(app.getFilesDir(), note).toPath()));
        assertFalse(received.exists());
    }
}
