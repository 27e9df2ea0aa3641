/*
 * Checks Photo's rules for image file names and default names against a project stored fresh
 * before each test. store gives a photo a chosen name and creation time, derives its file name
 * with Photo.buildImageUrl before saving, and then clears the project's cached photo list, so the
 * next name or file name is worked out against every photo saved so far.
 */
package com.renrito.colorcatch.datamodel;

import static org.junit.Assert.assertEquals;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    ColorcatchApplication app;
    Project project;

    @Before
    public void storedProject() {
        app = ColorcatchApplication.getInstance();
        AppRun.pastFirstRun("PH");
        app.startApplication();
        project = new Project();
        app.daoSession.getProjectDao().insert(project);
    }

    Photo store(String name, long created) {
        Photo photo = new Photo();
        photo.setName(name);
        photo.setCreationDate(new Date(created));
        // The file name is derived before the photo is saved, so it is checked only against photos
        // already stored.
        photo.setImageFileName(Photo.buildImageUrl(photo));
        photo.setProject(project);
        photo.updateWithSession(app.daoSession);
        project.clearPhotos();
        return photo;
    }

    @Test
    public void imageFileNamesComeFromTheCreationTimeAndNeverRepeat() {
        // Creation time 1000 ms gives Photo_1000; a second photo at the same time gets the suffix
        // _1, and 2000 ms is free again, so it has none.
        assertEquals("Photo_1000", store("Photo 1", 1000).getImageFileName());
        assertEquals("Photo_1000_1", store("Photo 2", 1000).getImageFileName());
        assertEquals("Photo_2000", store("Photo 3", 2000).getImageFileName());
    }

    @Test
    public void aNewPhotoIsNamedAfterTheHighestNumberedOne() {
        Photo first = new Photo();
        first.setProject(project);
        // With no stored photo the name is Photo 1; after Photo 2, Photo 7 and Garden the next is
        // Photo 8, one above the highest number, gaps left unfilled and names without a number
        // ignored.
        first.assignDefaultName();
        assertEquals("Photo 1", first.getName());
        store("Photo 2", 1000);
        store("Photo 7", 2000);
        store("Garden", 3000);
        Photo next = new Photo();
        next.setProject(project);
        next.assignDefaultName();
        assertEquals("Photo 8", next.getName());
    }
}
