/*
 * Shows a screen where the user picks a texture for the currently selected color, or no texture at
 * all. onCreate builds one list section for the plain swatch and one section per texture group
 * loaded through the DAO session. Every section gets its own TextureListAdapter, and all of them
 * wrap the same Color object. Tapping any row writes the choice into that Color with setTexture,
 * returns RESULT_OK and finishes. Back, the cancel handler and onStop instead return
 * RESULT_CANCELED, and onStop also finishes the activity except on tablets during a configuration
 * change.
 */
package com.renrito.colorcatch.gui.textures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.Texture;
import com.renrito.colorcatch.datamodel.TextureGroup;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;

import java.util.List;

import unnamed.ColorSampleRenderer;
import unnamed.FileUtils;

public class TextureSelectActivity extends BaseActivity {

    /**
     * Adapter for one section. A null texture list gives a single row showing the bare swatch
     * color; otherwise there is one row per texture, drawn over the swatch's RGB.
     */
    public class TextureListAdapter extends BaseAdapter {

        public final Color baseColor;

        public final List<Texture> textures;
        public final boolean hasTextures;

        /**
         * These stay null and 0 when resolveSwatchColor returns null, and the rows are then
         * rendered with those defaults.
         */
        public String swatchName;
        public int swatchRgb;

        public TextureListAdapter(Color color, List<Texture> textures) {
            baseColor = color;
            SwatchColor swatchColor = color.resolveSwatchColor();
            if (swatchColor != null) {
                swatchName = swatchColor.getDisplayName();
                // Packs the swatch's 0 to 255 channels into an ARGB int with full alpha, so red
                // 255, green 0, blue 0 gives 0xFFFF0000.
                swatchRgb = android.graphics.Color.rgb(swatchColor.getRgbRed(),
                        swatchColor.getRgbGreen(),
                        swatchColor.getRgbBlue());
            }
            this.textures = textures;
            // Only a null list means "no texture" and produces the placeholder row. An empty list
            // is still treated as textures, and getCount then returns 0, so that section shows no
            // rows.
            hasTextures = textures != null;
        }

        @Override
        public int getCount() {
            // At least one entry please
            if (!hasTextures) {
                return 1;
            }
            return textures.size();
        }

        @Override
        public Texture getItem(int position) {
            if (!hasTextures) {
                return null;
            }
            return textures.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are unique only within this adapter's
            // list.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // one view type
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            RelativeLayout textureContentLayout;
            // The tag holds the inner RelativeLayout, so recycled rows skip the lookup. The cast
            // below relies on every view this adapter creates carrying that tag.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) ColorcatchApplication.getAppContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.texture_list_view_item, parent, false);
                textureContentLayout= view.findViewById(R.id.textureColorLayout);
                view.setTag(textureContentLayout);
            } else {
                textureContentLayout = (RelativeLayout)view.getTag();
            }

            TextView textureNameTextView = textureContentLayout.findViewById(R.id.textureNameTextView);
            ImageView paintingBucketImageView = textureContentLayout.findViewById(R.id.paintingBucketImageView);
            // The label color depends only on the base color, so every row of the section uses the
            // same text color.
            int labelColor = ColorSampleRenderer.getLabelColor(baseColor);
            textureNameTextView.setTextColor(labelColor);
            if (hasTextures) {
                Texture texture = textures.get(position);
                textureNameTextView.setText(texture.describeGlazedOver(swatchName));
                ColorcatchApplication app = ColorcatchApplication.getInstance();
                // The image path is the base path joined with the texture's relative URL. The
                // swatch color and the value 2 are passed straight to the image loader.
                app.imageLoader.displayImage(
                        FileUtils.getBasePath() + texture.getImageURL(),
                        paintingBucketImageView,
                        swatchRgb, 2);
            } else {
                // mutate() gives this view its own drawable state, so coloring it does not tint
                // other users of the rounded_edges resource.
                paintingBucketImageView.setBackgroundResource(R.drawable.rounded_edges);
                GradientDrawable gradientDrawable = (GradientDrawable)paintingBucketImageView.getBackground().mutate();
                gradientDrawable.setColor(swatchRgb);
                textureNameTextView.setText(swatchName);
            }
            // The listener is rebuilt on every bind so it captures the current position. A
            // recycled view would otherwise apply the texture of the row it showed before.
            textureContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasTextures) {
                        Log.d(ColorcatchApplication.LOG, "Selected swatchColor " + swatchName +
                                " and texture is :" + textures.get(position).getName());
                        // This mutates the Color handed to the adapter in onCreate. The result
                        // sent back carries no data, only RESULT_OK.
                        baseColor.setTexture(textures.get(position));
                    } else {
                        Log.d(ColorcatchApplication.LOG, "Selected swatchColor "+ swatchName + " with no texture");
                        baseColor.setTexture(null);
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
            return view;
        }
    }


    @Override
    public void onBackPressed() {
        // closeWithoutResult already sets the result and calls finish; the superclass then runs
        // its normal back handling.
        closeWithoutResult();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.texture_select_view);

        ColorcatchApplication app = ColorcatchApplication.getInstance();
        LinearLayout textureListLayout = findViewById(R.id.originalColorLayout);
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // top level entry, swatch is without texture
        View harmonyColorViewContent = layoutInflater.inflate(R.layout.texture_list_view, null, true);
        ListView textureListView = harmonyColorViewContent.findViewById(R.id.texturesListView);
        // The Color is looked up by the app's selected position, and every section's adapter
        // shares this same object.
        Color currentColor = app.currentColorSample.getColorByPosition(app.selectedColorPosition);
        // The first section gets no title and a null list, so it shows only the bare-swatch row.
        TextureListAdapter textureListAdapter = new TextureListAdapter(currentColor, null);
        textureListView.setAdapter(textureListAdapter);
        textureListLayout.addView(harmonyColorViewContent);

        // then other entries
        List<TextureGroup> allTextureGroups = app.daoSession.getTextureGroupDao().loadAll();
        // Sections are added in the order loadAll returns the groups. A group whose getTextures
        // returns null renders as another bare-swatch row.
        for (TextureGroup group: allTextureGroups) {
            List<Texture> groupedTextures = group.getTextures();

            harmonyColorViewContent = layoutInflater.inflate(R.layout.texture_list_view, null, true);
            textureListView = harmonyColorViewContent.findViewById(R.id.texturesListView);
            TextView textureGroupTitleTextView = harmonyColorViewContent.findViewById(R.id.textureTitleTextView);
            textureGroupTitleTextView.setText(group.getName());
            textureListAdapter = new TextureListAdapter(currentColor, groupedTextures);
            textureListView.setAdapter(textureListAdapter);


            textureListLayout.addView(harmonyColorViewContent);
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void onStop() {
        super.onStop();
        // On tablets a stop caused by rotation keeps the activity alive; in every other case
        // stopping closes it.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            if (isChangingConfigurations()) {
                // The device is rotating. Don't finish the activity
                return;
            }
        }

        Intent data = new Intent();
        // Unlike closeWithoutResult, this cancel carries a "close" extra set to true.
        data.putExtra("close", true);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    public void closeWithoutResult() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The single View parameter matches the signature of an XML onClick handler.
     */
    public void cancelTextureSelect(View view) {
        closeWithoutResult();
    }
}
