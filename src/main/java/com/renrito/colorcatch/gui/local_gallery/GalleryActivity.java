package com.renrito.colorcatch.gui.local_gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import unnamed.BorderTransform;
import unnamed.ColorScale;
import unnamed.StringChecks;

public class GalleryActivity extends BaseActivity {

    public final Map<String, String[]> folderContents = new LinkedHashMap<>();
    public String[] folderEntries;
    public GridView gridView;
    public String currentFolder;
    public Button cancelButton;
    public ImageButton backButton;
    public TextView titleTextView;

    /**
     * Load the folder content for the current folder and save it on hashMap
     */
    public final void loadFolderContents() {
        // Cleared first so entries from the previously shown folder never survive a navigation.
        folderContents.clear();
        try {
            folderEntries = getAssets().list(currentFolder);
            for (String folderEntry : folderEntries) {
                // Only the ".png" suffix marks an image. Any other entry name is listed as a
                // folder, one level deep.
                if (!folderEntry.endsWith(".png")) { // Entries that are not PNG images are treated as sub-folders
                    String folder = currentFolder + File.separator + folderEntry;
                    folderContents.put(folder, getAssets().list(folder));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // "gallery" is the root. Only at the root does cancel replace back, since back trims the
        // last path segment.
        if (currentFolder.equals("gallery")) {
            cancelButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            titleTextView.setText(R.string.internal_gallery_title);
        } else {
            cancelButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            // The prefix strip and underscore replace are applied here and again inside
            // resolveDisplayTitle. A second pass only matters for names with two numeric prefixes.
            titleTextView.setText(resolveDisplayTitle(currentFolder
                    .substring(currentFolder.lastIndexOf(File.separator) + 1)
                    .replaceAll("^(\\d+-)", "")
                    .replace("_", " ")));
        }
    }

    /**
     * Normalise le titre brut d'un dossier en supprimant le préfixe numérique
     * (ex: "01-spanish_flag" → "spanish flag") puis le traduit depuis les strings si disponible.
     */
    public final String resolveDisplayTitle(final String rawTitle) {
        // For example "01-spanish_flag" becomes "spanish flag". A string resource is looked up by
        // that name with spaces as underscores, and if none exists the cleaned name itself is shown.
        String normalized = rawTitle.replaceAll("^(\\d+-)", "").replace("_", " ");
        int resId = getResources().getIdentifier(normalized.replace(" ", "_"), "string", getPackageName());
        return (resId != 0) ? getResources().getString(resId) : normalized;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishCancelled();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The HUD stays up from creation until onResume dismisses it.
        showProgressHud();
        setContentView(R.layout.local_gallery_activity);
        currentFolder = "gallery"; // Initial folder value

        // Get and set actionbar top
        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCancelled();
            }
        });
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims the last "/" segment. It relies on being reached only below the root,
                // where the button is visible, because "gallery" has no "/" and would throw.
                currentFolder = currentFolder.substring(0, currentFolder.lastIndexOf("/"));
                loadFolderContents();
                if (gridView != null) {
                    GalleryAdapter adapter = (GalleryAdapter) gridView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        titleTextView = findViewById(R.id.galleryTitleTextView);

        // Get gridView and Adapter
        gridView = findViewById(R.id.gvGallery);
        // The adapter constructor calls loadFolderContents. The title view and buttons must
        // therefore be assigned before this line.
        gridView.setAdapter(new GalleryAdapter());
    }


//   +--------------------------------------------------------------------+
//   |                                                                    |
//   |                                                                    |
//   |                          Manage states                             |
//   |                                                                    |
//   |                                                                    |
//   +--------------------------------------------------------------------+

    @Override
    public void onDestroy() {
        dismissProgressHud();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissProgressHud();
    }


//   +--------------------------------------------------------------------+
//   |                                                                    |
//   |                                                                    |
//   |                         utilities methods                          |
//   |                                                                    |
//   |                                                                    |
//   +--------------------------------------------------------------------+

    public final void finishCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }



    public class GalleryAdapter extends BaseAdapter {

        public GalleryAdapter() {
            loadFolderContents();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.gallery_cell, parent, false);

                holder.titleView = view.findViewById(R.id.tvFolderName);

                holder.imageViews[0] = view.findViewById(R.id.ivGalleryFolderImage1);
                holder.imageViews[1] = view.findViewById(R.id.ivGalleryFolderImage2);
                holder.imageViews[2] = view.findViewById(R.id.ivGalleryFolderImage3);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The path is built from the current folder plus the listed entry, and doubles as the
            // asset URL suffix and as the key into folderContents for sub-folders.
            final String folderPath = currentFolder + File.separator + folderEntries[position];
            // Cells are recycled, so slots 1 and 2 are hidden first. Otherwise thumbnails from a
            // previously bound folder would stay visible.
            holder.imageViews[1].setVisibility(View.GONE);
            holder.imageViews[2].setVisibility(View.GONE);

            String baseUrl = StringChecks.getAssetUrlPrefix();
            int borderWidth = getResources().getDimensionPixelSize(R.dimen.gallery_image_border_width);
            if(folderPath.endsWith(".png")) {
                // If the row contains an picture
                holder.titleView.setVisibility(View.GONE);

                // Random tilt of up to 7.5 degrees either way, from (nextFloat - 0.5) * 15. It is
                // re-rolled on every bind, so the angle changes as the grid scrolls.
                holder.imageViews[0].setRotation((new Random().nextFloat() - 0.5f) * 15f);
                Picasso.get()
                    .load(baseUrl + folderPath)
                    .transform(new BorderTransform(borderWidth))
                    .fit()
                    .centerInside()
                    .into(holder.imageViews[0]);


            } else {

                holder.titleView.setVisibility(View.VISIBLE);
                // If the row contains a folder - We set up the title of the folder
                String[] subFolderContent = folderContents.get(folderPath);

                // Get 3 Thumb Files from subFolderContent array
                for (int ii = 0; ii < Math.min(3, subFolderContent.length); ii++) {
                    // Picks a random entry each time, so the same entry can be chosen more than
                    // once. Non-PNG picks leave that slot hidden, so a folder may show fewer than
                    // three thumbnails.
                    String fileContent = subFolderContent[ColorScale.randomIndex(subFolderContent.length)];
                    // Check if it is really a PNG thumb file
                    if (fileContent.endsWith(".png")) {
                        String filePath = folderPath + File.separator + fileContent;
                        holder.imageViews[ii].setVisibility(View.VISIBLE);
                        holder.imageViews[ii].setRotation((new Random().nextFloat() - 0.5f) * 15f);
                        Picasso.get()
                                .load(baseUrl + filePath)
                                .transform(new BorderTransform(borderWidth))
                                .fit()
                                .centerInside()
                                .into(holder.imageViews[ii]);
                    }
                }

                // Get folder displayed name and set it on titleView
                String displayedName = resolveDisplayName(folderEntries[position]);
                holder.titleView.setText(displayedName);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (folderPath.endsWith(".png")) {
                        showProgressHud();
                        // User chose an image file -> return it to the caller
                        setResult(Activity.RESULT_OK, getIntent()
                                .putExtra("selectedFile", folderPath.substring(folderPath.lastIndexOf(File.separator) + 1)
                                        .replaceAll("(_thumb.png)$|(_thumb.jpg)$", "")));
                        finish();
                    } else {
                        // User chose a folder - we browse the gallery related to the folder chosen
                        currentFolder = folderPath;
                        loadFolderContents(); // Load folder content and refresh gallery View
                        notifyDataSetChanged();
                    }
                }
            });

            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // Throws if the asset listing failed before folderEntries was ever set.
            return folderEntries.length;
        }

        /**
         * Résout le nom d'affichage d'un dossier ou d'un fichier :
         * - supprime le préfixe numérique (ex: "01-spanish_flag" → "spanish flag")
         * - traduit le nom via les strings si disponible
         */
        public final String resolveDisplayName(final String entryName) {
            // Same normalisation as resolveDisplayTitle. For example "02-red_tones" becomes "red
            // tones" unless a string resource named "red_tones" exists.
            String cleaned = entryName.replaceAll("^(\\d+-)", "").replace("_", " ");
            int resId = getResources().getIdentifier(cleaned.replace(" ", "_"), "string", getPackageName());
            return (resId != 0) ? getResources().getString(resId) : cleaned;
        }

        /**
         * Holds the cell's views so they are not looked up again on every scroll
         */
        public class ViewHolder {

            public ImageView[] imageViews = new ImageView[3];

            public TextView titleView;
        }
    }

}
