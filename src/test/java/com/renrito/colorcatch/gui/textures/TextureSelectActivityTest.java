/*
 * Robolectric tests drive the texture screen opened from the colour screen. They reuse the colour
 * screen test's helpers to pick a colour and open the texture screen with its button. The result
 * is then fed back to the colour screen by hand. The texture screen stacks one list per group
 * under originalColorLayout, with the no-texture list first at index 0. One test saves a chosen
 * texture with the sample; the other removes a texture and checks that the slot's image follows.
 */
package com.renrito.colorcatch.gui.textures;

import static com.renrito.colorcatch.gui.colors.ColorSelectActivityTest.click;
import static com.renrito.colorcatch.gui.colors.ColorSelectActivityTest.openColorScreen;
import static com.renrito.colorcatch.gui.colors.ColorSelectActivityTest.pickInField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrito.colorcatch.AppRun;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Texture;
import com.renrito.colorcatch.datamodel.TextureGroup;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.davies_colorgram.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextureSelectActivityTest {

    /** The texture lists of the screen: "no texture" first, then one per texture group. */
    static ListView list(TextureSelectActivity screen, int index) {
        // Index 0 is the no-texture list and index 1 the first texture group.
        ViewGroup lists = screen.findViewById(R.id.originalColorLayout);
        return lists.getChildAt(index).findViewById(R.id.texturesListView);
    }

    static TextureSelectActivity openTextures(ColorSelectActivity screen) {
        click(screen, R.string.colorselect_texture);
        return AppRun.follow(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void appliesATextureToTheColourAndKeepsIt() {
        ColorSelectActivity screen = openColorScreen();
        pickInField(screen, 0.4f, 0.5f);
        TextureSelectActivity textures = openTextures(screen);
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        List<TextureGroup> groups = app.daoSession.getTextureGroupDao().loadAll();
        // The one child beyond the groups is the no-texture list.
        assertEquals(1 + groups.size(), ((ViewGroup) textures.findViewById(R.id.originalColorLayout)).getChildCount());
        // The third texture of the first group is row 2 of list 1.
        Texture chosen = groups.get(0).getTextures().get(2);
        ListView groupList = list(textures, 1);
        assertEquals(groups.get(0).getTextures().size(), groupList.getAdapter().getCount());
        groupList.getChildAt(2).findViewById(R.id.textureColorLayout).performClick();
        // Choosing a row finishes the texture screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(textures).getResultCode());
        // The result is delivered to the colour screen with receiveResult, as the return from the
        // texture screen.
        shadowOf(screen).receiveResult(new Intent(screen, TextureSelectActivity.class), Activity.RESULT_OK, null);

        click(screen, R.string.global_save);
        // The saved sample and its colour are refreshed from the database, so the texture id
        // checked is the stored one.
        ColorSample saved = app.daoSession.getColorSampleDao().loadAll().get(0);
        saved.refresh();
        Color color = saved.getColorByPosition(1);
        color.refresh();
        assertEquals(chosen.getId(), color.getTexture().getId());
    }

    @Test
    public void theFirstRowTakesTheTextureAway() {
        ColorSelectActivity screen = openColorScreen();
        pickInField(screen, 0.4f, 0.5f);
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Color color = app.currentColorSample.getColorByPosition(1);
        // The texture is set on the slot's colour directly, not through the texture screen.
        color.setTexture(app.daoSession.getTextureDao().loadAll().get(0));
        // back from a texture screen, the colour's slot shows the texture
        openTextures(screen);
        shadowOf(screen).receiveResult(new Intent(screen, TextureSelectActivity.class), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) screen.colorsGrid.getChildAt(0).findViewById(R.id.resultImageImageView)).getDrawable());
        TextureSelectActivity textures = openTextures(screen);
        ListView none = list(textures, 0);
        // The no-texture list has a single row.
        assertEquals(1, none.getAdapter().getCount());
        none.getChildAt(0).findViewById(R.id.textureColorLayout).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(textures).getResultCode());
        // Its row clears the texture id on the current colour before any result reaches the colour
        // screen.
        assertNull(color.getTextureId());
        // the colour's slot shows it without the texture again
        shadowOf(screen).receiveResult(new Intent(screen, TextureSelectActivity.class), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ImageView) screen.colorsGrid.getChildAt(0).findViewById(R.id.resultImageImageView)).getDrawable());
    }
}
