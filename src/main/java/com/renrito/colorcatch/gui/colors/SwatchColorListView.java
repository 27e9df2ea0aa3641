/*
 * A ListView of swatch colors in which each row shows a color sample and a label.
 * setSwatchColorList installs a SwatchColorAdapter on its first call and afterwards swaps the list
 * inside it. getView inflates each row once and caches its child views in a ViewHolder stored as
 * the row's tag. The sample comes from the color's image file, or from a tinted generic background
 * when the package name contains "amefird", or otherwise from a plain rounded rectangle in the
 * color's RGB. refreshItems passes each row's views to ColorSampleRenderer.recycleViews and then
 * empties the list; both methods cast the adapter, so it must be set only through
 * setSwatchColorList.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.davies_colorgram.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorSampleRenderer;
import unnamed.FileUtils;
import unnamed.StringChecks;

public class SwatchColorListView extends ListView {

    /**
     * Child views are looked up once at inflation and kept in the row's tag, so recycled rows skip
     * findViewById.
     */
    public static class ViewHolder {
        public LinearLayout swatchLayout;
        public ImageView swatchImage;
        public TextView nameText;
        public TextView deltaText;
    }

    public class SwatchColorAdapter extends BaseAdapter  {

        public List<SwatchColor> swatchColors = new ArrayList<>(0);

        /**
         * Keeps the list it is given rather than a copy, so clearColors empties the caller's list
         * as well.
         */
        public SwatchColorAdapter(List<SwatchColor> swatchColors) {
            this.swatchColors = swatchColors;
        }

        /**
         * Every row uses the same layout, so a single view type lets ListView reuse any row for
         * any position.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return swatchColors.size();
        }

        @Override
        public Object getItem(int position) {
            return swatchColors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertedView, ViewGroup parent) {

            View view;
            ViewHolder holder;

            // A null convertedView means no recycled row is available, so the row is inflated and
            // a holder is built; otherwise the holder is read back from the recycled view's tag.
            if (convertedView == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.closest_and_search_color_item, parent, false);

                holder = new ViewHolder();
                holder.swatchLayout = view.findViewById(R.id.swatchColorLinearLayout);
                holder.swatchImage = holder.swatchLayout.findViewById(R.id.swatchColorImageView);
                holder.nameText = view.findViewById(R.id.swatchColorNameTextView);
                holder.nameText.setOnEditorActionListener(null);
                holder.deltaText = view.findViewById(R.id.deltaTextView);

                view.setTag(holder);
            } else {
                view = convertedView;
                holder = (ViewHolder) view.getTag();
            }

            SwatchColor swatchColor = this.swatchColors.get(position);

            // Evaluate if we have to get texture from the swatch color sample or from a background color/image

            if (StringChecks.isNotEmpty(swatchColor.getImageFileName())) {

                ColorcatchApplication.getInstance().imageLoader.displayRoundedImage(FileUtils.getBasePath() + swatchColor.getImageFileName(), holder.swatchImage,  2, false);
                // A recycled row may still carry the multiply tint from the amefird branch, so the
                // filter is cleared before the image is shown.
                holder.swatchImage.clearColorFilter();
                holder.swatchImage.setVisibility(View.VISIBLE);
            } else if (getContext().getPackageName().contains("amefird")) {

                // the generic background image depends on the colorwall of the swatch
                String fileName;
                // The swatch's server id is compared with an integer resource to choose between
                // two generic background files; the chosen image is then tinted with the color's
                // RGB using MULTIPLY.
                if (swatchColor.getPage().getSwatch().getServerId().longValue() == getContext().getResources().getInteger(R.integer.amefird_csi_colorwall)) {
                    fileName = "background_color_csi_full.png";
                } else {
                    fileName = "background_color_amefird_full.png";
                }

                ColorcatchApplication.getInstance().imageLoader.displayRoundedImage(FileUtils.getBasePath() + fileName, holder.swatchImage,  1, false);
                holder.swatchImage.setColorFilter(android.graphics.Color.rgb(swatchColor.getRgbRed(), swatchColor.getRgbGreen(), swatchColor.getRgbBlue()),
                            PorterDuff.Mode.MULTIPLY);
            } else {
                holder.swatchLayout.setBackgroundResource(R.drawable.rounded_edges);
                // mutate() gives this row its own drawable state, so setting its color leaves
                // other rows that loaded rounded_edges unchanged.
                final GradientDrawable drawable = (GradientDrawable) holder.swatchLayout.getBackground().mutate();
                drawable.setColor(Color.argb(255, swatchColor.getRgbRed(), swatchColor.getRgbGreen(), swatchColor.getRgbBlue()));
                // The image view is hidden so the colored layout background shows through as the
                // sample.
                holder.swatchImage.setVisibility(View.INVISIBLE);
            }

            holder.nameText.setTextColor(ColorSampleRenderer.getContrastTextColor(swatchColor));
            holder.deltaText.setVisibility(View.GONE);

            // Special case depending on the app's package name
            if (getContext().getPackageName().contains("amefird")) {
                // amefird builds show the display name, a space, and then the color's own name.
                holder.nameText.setText(swatchColor.getDisplayName() + " " + swatchColor.getName());
            } else {
                // Other builds append the swatch name in parentheses; for example, display name
                // "Red" on swatch "Basics" reads "Red (Basics)".
                holder.nameText.setText(swatchColor.getDisplayName() + " (" + swatchColor.getPage().getSwatch().getName() + ")");
            }

            return view;
        }

        public void clearColors() {
            swatchColors.clear();
        }
    }

    public SwatchColorListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwatchColorListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Releases the row views, then empties the list.
     */
    public void refreshItems() {
        if (getAdapter() != null) {
            SwatchColorAdapter swatchColorAdapter = (SwatchColorAdapter) getAdapter();

            // Child index i is passed to getView as the row for position i, so attached children
            // are rebound to the first positions, and positions past the last child get a newly
            // inflated row before its views are recycled.
            for (int i = 0; i < swatchColorAdapter.getCount(); i++) {
                View v = swatchColorAdapter.getView(i, getChildAt(i), this);
                if (v != null) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    ColorSampleRenderer.recycleViews(holder.deltaText);
                    ColorSampleRenderer.recycleViews(holder.swatchImage);
                    ColorSampleRenderer.recycleViews(holder.nameText);
                    ColorSampleRenderer.recycleViews(holder.swatchLayout);
                    ColorSampleRenderer.recycleViews(v);
                }
            }
            // The list is emptied only after the loop, because getView above reads it by position.
            swatchColorAdapter.clearColors();
            swatchColorAdapter.notifyDataSetChanged();
        }
    }

    public void setSwatchColorList(List<SwatchColor> swatchColors) {
        if (getAdapter() == null) {
            // The first call creates the adapter; later calls replace the list reference in the
            // same adapter and notify it.
            setAdapter(new SwatchColorAdapter(swatchColors));
        } else {
            SwatchColorAdapter swatchColorAdapter = (SwatchColorAdapter) getAdapter();
            swatchColorAdapter.swatchColors = swatchColors;
            swatchColorAdapter.notifyDataSetChanged();
        }

        // invalidateViews makes the ListView rebuild and redraw every visible row.
        invalidateViews();
    }
}
