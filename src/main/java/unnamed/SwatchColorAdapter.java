/*
 * List adapter that lays a swatch page's colours out in a fixed number of slots, leaves null gaps
 * where no colour has a given position, and shows each slot as an image or a flat colour. The
 * constructor builds the slot list once. getCount reports the page's declared colour count, while
 * getItem, isEnabled and getView index into the slot list, so empty slots are invisible and cannot
 * be selected. setSelectedColorId marks one colour by database id and refreshes every row; the
 * selected row loses its top padding and passes the selected flag to the image loader.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;
import com.renrito.davies_colorgram.R;

import java.util.ArrayList;
import java.util.List;

public class SwatchColorAdapter extends ArrayAdapter<SwatchColor> {
    /**
     * Slot list indexed by position, where null entries are gaps.
     */
    public List<SwatchColor> colors;
    /**
     * Comes from the page's declared number of colours, not from colors.size(), so any slots past
     * it are never shown.
     */
    public int count;

    public long selectedColorId;

    public final int padding;


    public SwatchColorAdapter(Context context, SwatchPage swatchPage)
    {
        super(context, 0);
        this.colors = new ArrayList<SwatchColor>();
        this.count = swatchPage.getNumberOfColors();

        List<SwatchColor> swatchColors = swatchPage.getSwatchColors();
        for (SwatchColor color : swatchColors)
        {
            int pos = color.getPosition();
            // Pads with nulls until index pos is next, so positions 0 and 3 give [c0, null, null,
            // c3]. A colour whose position is already filled or passed is appended at the end
            // instead.
            while (pos > colors.size())
            {
                colors.add(null);
            }
            colors.add(color);
        }
        // Fills the trailing empty slots so that every position below count has an entry for
        // getView and isEnabled.
        while (colors.size() < count)
        {
            colors.add(null);
        }

        padding = ColorScale.dpToPx(4);
    }

    public void setSelectedColorId(long id) {
        selectedColorId = id;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // The layout depends on the package name; for the amefird package it also depends on
            // whether the current swatch's server id equals the configured integer resource.
            if(getContext().getPackageName().contains("amefird")) {
                if (ColorcatchApplication.getInstance().currentSwatch.getServerId() == getContext().getResources().getInteger(R.integer.amefird_csi_colorwall)) {
                    rowView = inflater.inflate(R.layout.swatch_color_item_csi, parent, false);
                } else {
                    rowView = inflater.inflate(R.layout.swatch_color_item_amefird, parent, false);
                }
            } else {
                rowView = inflater.inflate(R.layout.swatch_color_item, parent, false);
            }

            viewHolder = new ViewHolder();
            viewHolder.swatchImage = rowView.findViewById(R.id.swatchColorImageView);
            viewHolder.swatchContainer = rowView.findViewById(R.id.swatchColorLinearLayout);
            // The tag caches the two child views, so recycled rows skip findViewById.
            rowView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        SwatchColor color = colors.get(position);
        if (color != null)
        {
            viewHolder.swatchContainer.setVisibility(View.VISIBLE);
            // The long id is boxed for equals, so this is true only when the ids match exactly.
            boolean selected = color.getDatabaseId().equals(selectedColorId);
            // Every shown swatch gets a top inset of padding pixels, which the selected one has
            // removed further down.
            viewHolder.swatchContainer.setPadding(0, padding, 0, 0);
            String imageFileName = color.getImageFileName();
            // Image swatches go through the shared image loader with the selected flag, and any
            // colour filter left on this recycled row from a flat-colour swatch is cleared.
            if (imageFileName != null && !"".equals(imageFileName)) {
                ColorcatchApplication.getInstance().imageLoader.displayImageWithRadius(
                        FileUtils.getBasePath() + imageFileName, viewHolder.swatchImage, 2, (float) 0, selected);
                viewHolder.swatchImage.clearColorFilter();
            }
            else
            {
                // A recycled row drops the image it showed (and its pending load)
                viewHolder.swatchImage.setImageDrawable(null);
                // Without an image, amefird builds tint the image view with the colour using
                // multiply. Other builds paint the background instead and give near-white colours
                // (each channel above 250) a grey 1dp border drawable filled with the colour.
                if(getContext().getPackageName().contains("amefird")){
                    viewHolder.swatchImage.setColorFilter(color.getRgb().toArgb(),
                            android.graphics.PorterDuff.Mode.MULTIPLY);
                }else if (color.getRgbRed() >250 && color.getRgbGreen() >250 &&
                        color.getRgbBlue() >250){
                    viewHolder.swatchImage.setBackgroundResource(R.drawable.color_border_1dp_grey);
                    ((GradientDrawable)viewHolder.swatchImage.getBackground().mutate()).setColor(color.getRgb().toArgb());
                }else {
                    viewHolder.swatchImage.setBackgroundColor(color.getRgb().toArgb());
                }
            }
            if (selected)
            {
                viewHolder.swatchContainer.setPadding(0, 0, 0, 0);
            }
        }
        else
        {
            // INVISIBLE rather than GONE keeps the empty slot's space in the layout.
            viewHolder.swatchContainer.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    @Override
    public SwatchColor getItem(int position) {
        return colors.get(position);
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public long getItemId(int position) {
        // Ids are slot positions, not database ids.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Empty slots are disabled, which matches their invisible rows in getView.
        return colors.get(position) != null;
    }

    public class ViewHolder
    {
        public LinearLayout swatchContainer;
        public ImageView swatchImage;
    }

}
