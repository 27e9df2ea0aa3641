/*
 * Feeds a RecyclerView with colour samples, one row per sample, inflated into
 * ColorSampleViewHolder rows. A null or empty list still produces one row, which shows the empty
 * placeholder. Each sample's sequence value decides whether it is drawn as a grid of its colours
 * or in a ColorSampleView, and a round thumbnail is added when the sample names an image. Clicks
 * and long clicks report the whole sample to the ItemActionListener. setSamples tells the
 * EmptyStateListener whether the new list is empty, then swaps the list and redraws every row.
 */
package unnamed;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.davies_colorgram.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ColorSampleAdapter extends RecyclerView.Adapter<ColorSampleViewHolder>{

  // ============================================================================================
  // Interfaces

  public interface ItemActionListener{
    void onSampleClick(ColorSample sample);
    void onSampleLongClick(ColorSample sample);
  }

  // ============================================================================================
  // Fields

  public List<ColorSample> samples;
  /**
   * May be null; every click handler checks it before calling it.
   */
  public ItemActionListener itemActionListener;

  /**
   * Optional and notified only from setSamples, so the list passed to the constructor is never
   * reported.
   */
  public EmptyStateListener emptyStateListener;

  // ============================================================================================
  // Constructors

  public ColorSampleAdapter(List<ColorSample> cols,
                            ItemActionListener itemActionListener){
    this.samples = cols;
    this.itemActionListener = itemActionListener;
  }

  // ============================================================================================
  // Methods from RecyclerView.Adapter

  @Override
  public ColorSampleViewHolder onCreateViewHolder(ViewGroup itemView, int viewType) {

    View v = LayoutInflater.from(itemView.getContext())
      .inflate(R.layout.color_sample_item, itemView, false);

    return new ColorSampleViewHolder(v);
  }

  @Override
  public void onBindViewHolder(ColorSampleViewHolder vh, int position){
    // getItemCount returns 1 for a null or empty list, so this branch binds that single
    // placeholder row and hides the other three views, thumbnail included.
    if(samples == null || samples.isEmpty()){
      vh.emptyView.setVisibility(View.VISIBLE);
      vh.gridView.setVisibility(View.GONE);
      vh.colorSampleView.setVisibility(View.GONE);
      vh.thumbnailView.setVisibility(View.GONE);
      return;
    }

    // Past the empty check, position is below samples.size() because getItemCount returned that
    // size.
    final ColorSample sample = samples.get(position);

    // A null entry returns before any visibility is set, so the holder's views stay as they were.
    if(sample == null) return;

    vh.emptyView.setVisibility(View.GONE);

    // Sequence 0 or above 6 uses the grid; 1 through 6 uses ColorSampleView. For example, 3 goes
    // to the else branch and 7 stays here.
    if(sample.getSequence() == 0 || sample.getSequence() > 6){
      vh.colorSampleView.setVisibility(View.GONE);
      vh.gridView.setVisibility(View.VISIBLE);

      Logger.log(Log.VERBOSE, "ProjectsRecyclerAdapter", "ColorSample : " + sample.getHarmony() + " -- " + sample.getColorCount());

      final List<Color> list = sample.getColors();
      // A null colour list returns here, before click listeners or the thumbnail are set.
      if(list == null) return;

      ColorSelectGridAdapter colAdap = new ColorSelectGridAdapter(vh.root.getContext(), list, null);
      // The column count comes from getColorCount, not from the list size; with 5 colours and 5
      // columns they fill a single row.
      vh.gridView.setNumColumns(sample.getColorCount());
      vh.gridView.setAdapter(colAdap);

      // A click on any grid cell reports the whole sample; the cell position is ignored.
      vh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          if(itemActionListener != null)
            itemActionListener.onSampleClick(sample);
        }
      });

      vh.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
          if(itemActionListener != null)
            itemActionListener.onSampleLongClick(sample);

          // Returning true marks the long press as consumed.
          return true;
        }
      });
    }else{
      vh.colorSampleView.setVisibility(View.VISIBLE);
      vh.gridView.setVisibility(View.GONE);
      vh.colorSampleView.lock();
      vh.colorSampleView.setSample(sample);

      // In this mode the click listeners sit on the row root, not on a grid.
      vh.root.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(itemActionListener != null)
            itemActionListener.onSampleClick(sample);
        }
      });

      vh.root.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if(itemActionListener != null)
            itemActionListener.onSampleLongClick(sample);
          return true;
        }
      });
    }

    // Runs after both branches. The thumbnail file is the image name plus "_thumb.png" in the
    // app's files directory, so "abc" loads "abc_thumb.png". Picasso fits and centre-crops it,
    // then rounds it with CircleTransform at 5 dp converted to pixels.
    if(StringChecks.hasText(sample.getImageName())) {
      vh.thumbnailView.setVisibility(View.VISIBLE);

      File imageFile = new File(ColorcatchApplication.getAppContext().getFilesDir(), sample.getImageName() + "_thumb.png");
      Picasso.get().load(imageFile).fit().centerCrop().transform(new CircleTransform(ColorScale.dpToPx(5.0F))).into(vh.thumbnailView);
    }else
      vh.thumbnailView.setVisibility(View.GONE);
  }

  @Override
  public int getItemCount(){
    // Reports one row for a null or empty list so that onBindViewHolder can draw the placeholder.
    if(samples == null || samples.isEmpty()) return 1;
    else return samples.size();
  }

  // ============================================================================================
  // Methods

  public void setSamples(List<ColorSample> samples){
    // samples must be non-null whenever a listener is set, because isEmpty is called on it before
    // the assignment.
    if(emptyStateListener != null)
      emptyStateListener.onEmptyChanged(samples.isEmpty());

    this.samples = samples;
    // Rebinds every row, which also moves between the placeholder row and real rows.
    notifyDataSetChanged();
  }

  public interface EmptyStateListener {
    void onEmptyChanged(boolean isEmpty);
  }

  public void setEmptyStateListener(EmptyStateListener listener){
    this.emptyStateListener = listener;
  }
}
