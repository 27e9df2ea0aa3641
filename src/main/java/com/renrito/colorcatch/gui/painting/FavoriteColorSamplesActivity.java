/*
 * Lets the user pick a colour sample from two lists: the current project's samples and the user's
 * own favourite samples. Both lists feed one RecyclerView through a ProjectSectionAdapter with a
 * header per section. A click returns the chosen sample id to the caller with RESULT_OK. Leaving
 * the screen any other way finishes it with RESULT_CANCELED. The finishOnStop flag keeps onStop
 * from replacing the result of a real selection.
 */
package com.renrito.colorcatch.gui.painting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorSampleAdapter;
import unnamed.ColorSampleAdapter.ItemActionListener;
import unnamed.ProjectSectionAdapter;
import unnamed.ProjectSectionAdapter.Section;

public class FavoriteColorSamplesActivity extends BaseActivity implements ItemActionListener {

    public MaterialToolbar toolbar;
    /**
     * True from onCreate onward; only selectSample clears it, just before finishing with a result.
     */
    public boolean finishOnStop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        this.finishOnStop = true;
        final ColorcatchApplication colorcatchApplication = ColorcatchApplication.getInstance();
        
        setContentView(R.layout.favorite_colors);
        toolbar = this.findViewById(R.id.favoritecolorMaterialAppBar);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithoutResult();
            }
        });
        RecyclerView listView = this.findViewById(R.id.listViewFavoriteColors);
        listView.setLayoutManager(new LinearLayoutManager(this));

        // The adapters get the application's own lists, so the screen shows the current project
        // and favourites as they are at creation time.
        final List<ColorSample> projectColorSamples = colorcatchApplication.currentProject.getColorSamples();
        final List<ColorSample> myColorSamples = colorcatchApplication.myColors;

        final ColorSampleAdapter adapterSynchronizedForThisActivity = new ColorSampleAdapter(projectColorSamples, this);
        final ColorSampleAdapter adapterSynchronizedForMyColorSamples = new ColorSampleAdapter(myColorSamples, this);

        ProjectSectionAdapter adapter = new ProjectSectionAdapter(this, R.layout.list_item_header_title_item, R.id.subTitleTextView, adapterSynchronizedForThisActivity, adapterSynchronizedForMyColorSamples);

        List<Section> sections = new ArrayList<>();
        sections.add(new Section(0, getString(R.string.favorite_colors_project_color_palettes)));
        // The second section's value is the project sample count with a floor of 1, so the two
        // sections never share a start. For example, 5 project samples gives 5, and none gives 1.
        sections.add(new Section(Math.max(1, projectColorSamples.size()), getString(R.string.favorite_colors_my_favorites_color_palettes)));

        adapter.setSections(sections.toArray(new Section[sections.size()]));
        listView.setAdapter(adapter);

    }

    @Override
    public void onStop() {
        super.onStop();
        // When the user leaves without choosing, the screen closes instead of staying in the back
        // stack. The "close" extra sets this case apart from the toolbar's plain cancel.
        if(this.finishOnStop) {
            Intent intent = new Intent();
            intent.putExtra("close", true);
            this.setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Toolbar navigation path; it cancels without any extras.
     */
    public void closeWithoutResult() {        
        setResult(RESULT_CANCELED);
        finish();
    }

    public final void selectSample(final ColorSample sample) {
        // Passes whether the sample is not new, then returns the sample's id in the launching
        // intent, which goes back as the RESULT_OK data.
        sample.removeInvalidColors(!sample.isNew());
        // Cleared before finish so that the onStop that follows does not overwrite RESULT_OK with
        // a cancel.
        this.finishOnStop = false;
        getIntent().putExtra("colorSampleId", sample.getSampleId());
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onSampleClick(ColorSample sample) {
        this.selectSample(sample);

    }

    /**
     * Long clicks have no effect on this screen.
     */
    @Override
    public void onSampleLongClick(ColorSample sample) {
    }
};
