/*
 * Shows the saved color samples from the application singleton in a list, and swaps to a
 * placeholder when the adapter reports it is empty. A tap opens a sample in ColorSelectActivity,
 * first loading its stored image when one applies. A long press offers email and delete, plus
 * export when enabled. Most editor state travels through singleton fields (current sample, swatch,
 * bitmap and selected position) set before each launch; only isHarmonySelected goes as an intent
 * extra. The list is reloaded from the singleton on resume, after a delete and when request code
 * 465 returns.
 */
package unnamed;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.appbar.MaterialToolbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the list of ColorSamples
 */
public class ColorsFragment extends Fragment implements ColorSampleAdapter.ItemActionListener {

    /**
     * These views and the adapter are assigned in onViewCreated. The adapter stays null until
     * then, which the refresh paths check.
     */
    public MaterialToolbar toolbar;
    public RecyclerView recyclerView;
    public ConstraintLayout placeholderLayout;
    public ColorSampleAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the singleton's current photo whenever this fragment is created.
        ColorcatchApplication.getInstance().currentPhoto = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while no adapter exists, that is before onViewCreated has built one. Otherwise
        // the adapter is given whatever loadMyColors now puts in myColors.
        if (adapter != null) {
            // Refresh listview
            ColorcatchApplication.getInstance().loadMyColors(getActivity());
            adapter.setSamples(ColorcatchApplication.getInstance().myColors);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the toolbar title
        toolbar = view.findViewById(R.id.listviewrecyclerMaterialAppBar);
        toolbar.setTitle(getString(R.string.main_my_colors));

        // Register click listener for new color creation
        FloatingActionButton addButton = view.findViewById(R.id.addItemButton);
        // A new sample starts from the default swatch with no bitmap, then takes the same editor
        // path as an existing sample.
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset swatch metadata
                ColorcatchApplication colorcatchApplication = ColorcatchApplication.getInstance();
                colorcatchApplication.currentSwatch = colorcatchApplication.getDefaultSwatch();
                // recycle existing bitmap and empty its instance when using imageloader lib
                if (colorcatchApplication.imageLoaderReady && colorcatchApplication.currentBitmap != null) {
                    // The old bitmap is recycled and cleared only when the image loader is ready
                    // and a bitmap exists; otherwise the reference is left untouched.
                    BitmapUtils.recycleBitmap(colorcatchApplication.currentBitmap);
                    colorcatchApplication.currentBitmap = null;
                }
                // Create new ColorSample and open
                ColorSample cs = ColorSample.createEmpty(0);
                // createEmpty(0) builds the blank sample, and openSampleEditor then makes it the
                // singleton's current sample.
                openSampleEditor(cs);
            }

        });

        // List Layout
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Placeholder
        placeholderLayout = view.findViewById(R.id.project_placeholder);
        ImageView placeholderIcon = placeholderLayout.findViewById(R.id.iconImageView);
        placeholderIcon.setImageResource(R.drawable.placeholder_colorsample);

        // The adapter calls this when its empty state changes, so after each change exactly one of
        // the placeholder and the list is visible.
        ColorSampleAdapter.EmptyStateListener visibilityListener = new ColorSampleAdapter.EmptyStateListener() {
            @Override
            public void onEmptyChanged(boolean empty) {
                setPlaceholderVisible(empty);
            }
        };

        // The adapter receives the singleton's myColors list directly, with this fragment as its
        // item action listener. The empty-state listener is attached right after construction.
        adapter = new ColorSampleAdapter(ColorcatchApplication.getInstance().myColors,
                this);
        adapter.setEmptyStateListener(visibilityListener);

        // Recycler Adapter
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view itself;
        // onViewCreated then looks up the child views in it.
        return inflater.inflate(R.layout.listview_recycler_layout, container, false);
    }

    /**
     * Show, hide placeholder / listview for empty/non-empty states
     *
     * @param visible to show placeholder
     */
    private void setPlaceholderVisible(boolean visible) {
        // true shows the placeholder and sets the list to GONE, so it takes no space; false does
        // the reverse.
        if (visible) {
            placeholderLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            placeholderLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSampleClick(final ColorSample sample) {
        ColorcatchApplication colorcatchApplication = ColorcatchApplication.getInstance();
        // Drops the previous sample's bitmap. A bitmap is set again only in onBitmapLoaded.
        colorcatchApplication.currentBitmap = null;

        // Index 1 is used here, and openSampleEditor likewise sets selectedColorPosition to 1.
        colorcatchApplication.currentSwatch = sample.getSwatchAt(1);
        // Opens the editor at once when the sample has no image name, or when the loader is not
        // ready and color_design_type is false. Example: loader not ready, flag true and an image
        // name present makes both sides false, so the image is loaded first.
        if ((!colorcatchApplication.imageLoaderReady && !getResources().getBoolean(R.bool.color_design_type))
                || sample.getImageName() == null) {
            openSampleEditor(sample);
        } else {
            // Load bitmap from file when using imageloader lib
            Target target = new Target() {

                @Override
                public void onPrepareLoad(Drawable drawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Runs only after a successful load, and stores the bitmap on the singleton
                    // before openSampleEditor runs.
                    ColorcatchApplication colorcatchApplication = ColorcatchApplication.getInstance();
                    colorcatchApplication.currentBitmap = bitmap;
                    openSampleEditor(sample);
                }

                // On failure no editor opens, so the tap has no visible effect.
                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                    // Failed
                }
            };

            // Append .png extension
            BitmapUtils.loadInternalFileInto(sample.getImageName() + ".png", target);
        }
    }

    @Override
    public void onSampleLongClick(final ColorSample sample) {
        // Region Dialog with import/export if enabled
        final List<CharSequence> options = new ArrayList<>();
        // The order is email, then delete, then export only when canExport is true.
        // onOptionSelected matches by text, so this order can change without breaking it.
        options.add(getString(R.string.global_send_by_email));
        options.add(getString(R.string.global_delete));
        if (getResources().getBoolean(R.bool.canExport)) {
            options.add(getString(R.string.import_export_colorsample));
        }

        // Dialog Options
        final CharSequence[] items = new CharSequence[options.size()];
        // The dialog shows this array and onOptionSelected reads it, so which indexes the same
        // entries the user saw.
        options.toArray(items);

        // Open list of actions
        new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialog_MaterialComponents)
                .setCancelable(true)
                .setItems(items, (dialog, which) -> onOptionSelected(sample, items, dialog, which))
                .show();
    }

    /**
     * Chooses the action by comparing the chosen label with the string resources, not by its
     * position in the list.
     */
    private void onOptionSelected(ColorSample sample, CharSequence[] items, DialogInterface dialog, int which) {
        if (sample == null) return;
        String option = items[which].toString();
        if (option.equals(getString(R.string.global_send_by_email))) {
            startActivity(ShareIntents.createEmailIntent(sample));
        } else if (option.equals(getString(R.string.global_delete))) {
            ColorcatchApplication colorcatchApplication = ColorcatchApplication.getInstance();
            String fileName = sample.getImageName();
            //delete image file if present
            if (StringChecks.hasText(fileName)) {
                // deleteFiles returns whether it succeeded. The log reads "successfully deleted"
                // when true and "unsuccessfully deleted" when false.
                boolean fileDeleted = FileUtils.deleteFiles(fileName);
                Logger.log(2, "MyColorsFragment", "Trying to delete file "
                        + fileName + " - " + ((!fileDeleted) ? "un" : "") + "successfully deleted");
            }
            // Remove ColorSample from current list
            colorcatchApplication.myColors.remove(sample);
            // Delete ColorSample and all its Colors, then reload
            sample.deleteWithColors();
            // The sample is first removed from the in-memory list and then deleted with its
            // colors. After that, the list is reloaded from storage and handed to the adapter.
            colorcatchApplication.loadMyColors(getActivity());
            adapter.setSamples(ColorcatchApplication.getInstance().myColors);
        } else if (option.startsWith(getString(R.string.import_export_colorsample))) {
            // Generic export uses its own extension
            String extension = getString(R.string.exportExtension);
            // The export option matches by prefix. The generic extension replaces the default only
            // when the label ends with "generic".
            if (option.endsWith("generic")) {
                extension = getString(R.string.genExportExtension);
            }

            // The cast assumes the host activity is a BaseActivity; any other host throws
            // ClassCastException here.
            BaseActivity activity = (BaseActivity) getActivity();
            activity.exportColorSample(sample, extension);
        }
    }

    /**
     * Open ColorSampleEditor for given ColorSample to see / edit it
     *
     * @param cs ColorSample to open in editor
     */
    public void openSampleEditor(ColorSample cs) {
        // Remove invalid colors
        cs.removeInvalidColors(!cs.isNew());

        // Invalid colors are removed just before this, with the flag true for saved samples and
        // false for new ones. The sample then reaches the editor through the singleton rather than
        // the intent.
        ColorcatchApplication.getInstance().currentColorSample = cs;
        // Single sample to edit
        ColorcatchApplication.getInstance().selectedColorPosition = 1;
        Intent intent = new Intent(getActivity(),
                ColorSelectActivity.class);
        intent.putExtra("isHarmonySelected", true);
        // Request code 465 routes the editor's return to onActivityResult, which refreshes the
        // list.
        startActivityForResult(intent, 465);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refresh list after returning from the editor
        if (requestCode == 465) {
            // The refresh runs for any result code, a cancelled editor included; the null check
            // covers a fragment whose view was never built.
            if (adapter != null) {
                // Refresh listview
                ColorcatchApplication.getInstance().loadMyColors(getActivity());
                adapter.setSamples(ColorcatchApplication.getInstance().myColors);
            }
        }
    }

}
