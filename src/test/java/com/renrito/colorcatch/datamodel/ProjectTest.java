/*
 * Tests how Project lays out its address and which colour samples count as a project's. The
 * address cases use unsaved projects and vary which fields are empty, null or set and the default
 * locale. The sample case saves two projects, samples linked to them by source id, an unlinked
 * sample and a photo with its own two samples, then checks that a project lists only the samples
 * linked by its id and that deleting the photo removes only the photo's samples.
 */
package com.renrito.colorcatch.datamodel;

import static org.junit.Assert.assertEquals;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {

    static Project project(String street1, String street2, String state, String cp, String city, String country) {
        Project project = new Project();
        project.setLocationStreet1(street1);
        project.setLocationStreet2(street2);
        project.setLocationState(state);
        project.setLocationCP(cp);
        project.setLocationCity(city);
        project.setLocationCountry(country);
        return project;
    }

    @Test
    public void addressIsLaidOutLineByLineWithTheCountryInTheDevicesLanguage() {
        assertEquals("12 Rizal Street\nUnit 4\nMetro Manila\n1000 Manila\nPhilippines",
                project("12 Rizal Street", "Unit 4", "Metro Manila", "1000", "Manila", "PH").formatAddress());
        // Both the empty street2 and the null fields are dropped without leaving blank lines, and
        // the country code PH is written out as the country's name.
        assertEquals("12 Rizal Street\nPhilippines", project("12 Rizal Street", "", null, null, null, "PH").formatAddress());
        // With every field null the result is an empty string, not a lone line break.
        assertEquals("", project(null, null, null, null, null, null).formatAddress());
        // Changing the JVM default locale renders the country name in German; the postcode and
        // city share one line.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("1000 Manila\nPhilippinen", project(null, null, null, "1000", "Manila", "PH").formatAddress());
    }

    @Test
    public void aProjectHoldsTheSamplesOfItsIdButNotThoseOfItsPhotosNorMyColours() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        AppRun.pastFirstRun("PH");
        app.startApplication();
        SwatchColor colour = app.getDefaultSwatch().getFirstColor();
        Project kitchen = new Project();
        Project garden = new Project();
        app.daoSession.getProjectDao().insert(kitchen);
        app.daoSession.getProjectDao().insert(garden);
        // The types 1, 0 and 2 are as the test uses them; only the two type-1 samples carry a
        // project id as source.
        ColorSample kitchenSample = sample(1, kitchen.getProjectId(), colour);
        sample(1, garden.getProjectId(), colour);
        sample(0, null, colour);
        Photo photo = new Photo();
        photo.setCreationDate(new Date());
        photo.setImageFileName(Photo.buildImageUrl(photo));
        photo.setProject(kitchen);
        photo.setColorSample(sample(2, null, colour));
        photo.setMaskColorSample(sample(2, null, colour));
        photo.updateWithSession(app.daoSession);

        // Only kitchenSample: garden's sample has another source id, and the unlinked and photo
        // samples have none.
        assertEquals(Collections.singletonList(kitchenSample.getSampleId()), ids(kitchen));
        assertEquals(1, garden.getColorSamples().size());
        // deleting the photo takes its own samples and leaves the project's
        kitchen.getPhotos().get(0).deleteFromStorage(app.getFilesDir().getAbsolutePath() + "/");
        // Five samples existed (kitchen, garden, unlinked, the photo's colour and mask); deleting
        // the photo removes its two, leaving 3. The files path ends in a slash because it is
        // passed as the folder prefix.
        assertEquals(3, app.daoSession.getColorSampleDao().count());
        // Clearing the cached list makes the next getColorSamples reload from the database,
        // showing the kitchen sample survived the photo's deletion.
        kitchen.clearColorSamples();
        assertEquals(Collections.singletonList(kitchenSample.getSampleId()), ids(kitchen));
    }

    static ColorSample sample(int type, Long projectId, SwatchColor colour) {
        // A null projectId leaves the sample linked to no project.
        ColorSample sample = ColorSample.createEmpty(type);
        sample.setCreationDate(new Date());
        sample.setSourceId(projectId);
        sample.addColor(Color.fromSwatchColor(colour));
        sample.save(ColorcatchApplication.getInstance().daoSession);
        return sample;
    }

    static java.util.List<Long> ids(Project project) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        // Ids are kept in the order getColorSamples returns them, which the singleton-list
        // comparisons rely on.
        for (ColorSample sample : project.getColorSamples()) {
            ids.add(sample.getSampleId());
        }
        return ids;
    }
}
