/*
 * Binds a list of Photo objects to ContactViewHolder rows. Each row shows the photo's name, and a
 * square thumbnail that Picasso loads from filesDir/<imageFileName>.png. Taps and long presses are
 * passed to the PhotoListener given at construction.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.davies_colorgram.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Photos section of the project screen: one row per photo, its image (files dir, "name.png")
 * beside its name. A tap opens the photo, a long press offers its deletion.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A null list is accepted and shows no rows.
     */
    public List<Photo> photos;
    public final PhotoListener listener;

    public PhotoAdapter(List<Photo> photos, PhotoListener listener) {
        this.photos = photos;
        this.listener = listener;
    }

    /**
     * Only replaces the reference. The caller must then notify the adapter, or the RecyclerView
     * keeps showing the old rows.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_1_line_with_icon_large, parent, false);
        // Every row uses the same holder type, which is why onBindViewHolder can cast without
        // checking the view type.
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Photo photo = photos.get(position);
        ContactViewHolder vh = (ContactViewHolder) holder;
        vh.text.setText(photo.getName());
        File image = new File(ColorcatchApplication.getAppContext().getFilesDir(), photo.getImageFileName() + ".png");
        // Resized to the photo_thumbnail_size dimension on both sides, then centre-cropped, so any
        // aspect ratio fills a square icon.
        Picasso.get().load(image).resizeDimen(R.dimen.photo_thumbnail_size, R.dimen.photo_thumbnail_size).centerCrop().into(vh.icon);
        // Listeners are set again on every bind because holders are reused; each lambda captures
        // the photo of the position just bound.
        vh.root.setOnClickListener(v -> listener.onPhotoClick(photo));
        vh.root.setOnLongClickListener(v -> {
            listener.onPhotoLongClick(photo);
            // Returning true consumes the long press, so a plain click does not also fire.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    public interface PhotoListener {
        void onPhotoClick(Photo photo);

        void onPhotoLongClick(Photo photo);
    }
}
