package com.renrito.colorcatch.gui.harmony;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Harmony;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.tollens.TollensHarmonyView;
import com.renrito.davies_colorgram.R;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import unnamed.ColorResultAdapter;
import unnamed.ColorScale;
import unnamed.HarmonyPalettes;

/**
 * Shows standard and Tollens harmonies for the current swatch; applying one overwrites the app's
 * current sample, and cancelling restores the copy taken in onCreate.
 */
public class HarmonySelectActivity extends BaseActivity implements HarmonyView.SwatchClickListener, TollensHarmonyView.HarmonySelectListener, ColorResultAdapter.OnColorClickListener {
	
	public ExpandableHeightGridView harmoniesGrid;
	public ExpandableHeightGridView tollensHarmoniesGrid;
	public View separator;
    
	public ColorSample colorSample;
	public boolean colorsReplaced;
	// Names of the standard harmonies shown in the grid, in grid order.
	private final List<String> standardHarmonyNames = new ArrayList<String>();
	
	public MaterialToolbar toolbar;
	public RecyclerView colorSampleRecycler;
	
	private void onNavigationClicked(View view) {
		cancelSelection();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.harmony_select_view_new);
		// Stays false until a harmony is applied; onStop uses it to tell a cancel from an apply.
		colorsReplaced = false;
		
		ColorcatchApplication app = ColorcatchApplication.getInstance();
		
		toolbar = findViewById(R.id.harmonyselectMaterialAppBar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onNavigationClicked(view);				
			}
		});
		
		ensureAppInitialized(this, false);
		
		// Only phones on versions before O are locked to portrait.
		if (!getResources().getBoolean(R.bool.is_tablet) &&
				android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		colorSample = new ColorSample();
		// Snapshot of the sample before any edit; cancelSelection copies it back.
		colorSample.copyFrom(app.currentColorSample);
		
        List<Color> colors = app.currentColorSample.getColors();
		final ColorResultAdapter adapter = new ColorResultAdapter(this, colors, this, true);
		colorSampleRecycler = findViewById(R.id.colorSampleRecyclerView);		
		colorSampleRecycler.setAdapter(adapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		colorSampleRecycler.setLayoutManager(layoutManager);
		int itemSpacing = ColorScale.dpToPx(4);		
		colorSampleRecycler.addItemDecoration(new SpacingDecoration(itemSpacing));
		
		harmoniesGrid = findViewById(R.id.harmoniesGridView);
		tollensHarmoniesGrid = findViewById(R.id.tollensHarmoniesGridView);
		separator = findViewById(R.id.separator2);
		refreshHarmonies();
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onStop() {
		super.onStop();
		
		// A stop caused by a configuration change keeps the activity; any other stop
		// without an applied harmony closes it with a "close" extra so the parent can react.
		if (!colorsReplaced) {
			if (!isChangingConfigurations()) {
				// We need to close the activity, 
				// and indicate to the parent activity
				// that no color has been selected
				Intent intent = new Intent();
				intent.putExtra("close", true);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}		
	}

	public class SpacingDecoration extends RecyclerView.ItemDecoration {
		
		public final int spacing;

		public SpacingDecoration(int spacing) {
			this.spacing = spacing;
		}
				
		@Override
		public void getItemOffsets(Rect outRect, View view,
				                   RecyclerView parent,
				                   RecyclerView.State state) {
			// Only a left gap is added, so the first item is also inset by the spacing.
			outRect.left = spacing;			
		}
				
	}
	
	private void applyHarmonyFromSwatch(int position, SwatchColor swatch, DialogInterface dialog, int which) {
		ColorcatchApplication app = ColorcatchApplication.getInstance();
		
		List<String> harmoniesText = standardHarmonyNames;
		// position indexes the names shown in the grid, which skip entries without a harmony.
		String selectedHarmonyText = harmoniesText.get(position);
		
		// Copy the desired harmony to the current sample from the main screen.
		int harmonyIdx = HarmonyPalettes.indexOfHarmony(selectedHarmonyText);
		String selectedHarmony = HarmonyPalettes.harmonyNames[harmonyIdx];
		// Position 1 of the sample takes the swatch before the harmony is applied.
		app.currentColorSample.getColorByPosition(1).setSwatchColor(swatch);
		HarmonyPalettes.applyHarmonyName(app.currentColorSample, selectedHarmony, false);
		
		// Make sure that we don't try to display more samples than current colors on main screen
		if (app.selectedColorPosition > app.currentColorSample.getColorCount())
			app.selectedColorPosition = app.currentColorSample.getColorCount();
		
		// Return to main screen
		colorsReplaced = true;
		setResult(RESULT_OK);
		finish();
	}
	
	private void applyCustomerHarmony(Harmony harmony, DialogInterface dialog, int which) {
		ColorcatchApplication app = ColorcatchApplication.getInstance();
		
		// Copy the desired harmony to the current sample from the main screen.
		app.currentColorSample.setSequence(harmony.getType());
		HarmonyPalettes.applyTollensHarmony(app.currentColorSample, harmony);
		
		// Return to main screen
		colorsReplaced = true;
		setResult(RESULT_OK);
		finish();
	}
	
	public static void onDismissSwatchReplace(DialogInterface dialog, int which) {
		// Nothing to do
	}

	public static void onDismissHarmonyReplace(DialogInterface dialog, int which) {
		// Nothing to do
	}
	
	/**
	 * Called when a swatch is clicked from the harmony view
	 * Ask the user if the harmony based on the swatch color can be applied.
	 */
	@Override
	public void onSwatchClick(final int position, final SwatchColor swatch) {
		// Ask for confirmation
		new MaterialAlertDialogBuilder(this)
           .setMessage(getResources().getString(R.string.harmony_select_replace_colors_question))
           .setNegativeButton(R.string.global_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					onDismissSwatchReplace(dialog, whichButton);
				}
			})
		   .setPositiveButton(R.string.global_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {                   
					applyHarmonyFromSwatch(position, swatch, dialog, whichButton);
				}
			}).show();        
	}
	
	/**
	 * Called when a harmony is clicked in a Tollens harmony view
	 * We ask the user if that harmony can replace the current colors.
	 */
	@Override
	public void onHarmonySelected(final Harmony harmony) {		
		// Ask for confirmation
		new MaterialAlertDialogBuilder(this)
           .setMessage(getResources().getString(R.string.harmony_select_replace_colors_question))
           .setNegativeButton(R.string.global_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					onDismissHarmonyReplace(dialog, whichButton);
				}
			})
		   .setPositiveButton(R.string.global_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {           			
					applyCustomerHarmony(harmony, dialog, whichButton);
				}
			}).show();        
	}
	
	public class HarmonyAdapter extends BaseAdapter {

		public List<List<SwatchColor>> harmonyLists;
		public HarmonyView harmonyView;
		
		public HarmonyAdapter(List<List<SwatchColor>> harmonyLists) {
			this.harmonyLists = harmonyLists;
		}
		
		public final void setHarmonyLists(List<List<SwatchColor>> harmonyLists) {
			this.harmonyLists = harmonyLists;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return harmonyLists.size();
		}

		@Override
		public Object getItem(int position) {
			return harmonyLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Only a new view is looked up here; a recycled view takes its HarmonyView from the
			// tag set below.
			if (convertView == null) {
				
				// Inflate a new harmony view
			    LayoutInflater inflater = (LayoutInflater) ColorcatchApplication.getAppContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			    convertView = inflater.inflate(R.layout.harmony_item_view, parent, false);
				
				// Make harmony views with known type easily accessible
				harmonyView = convertView.findViewById(R.id.harmonyView);				
			} else {
				
				// We remember that we will put next harmony in that view
				harmonyView = (HarmonyView) convertView.getTag();
			}
										
			// The view takes the harmony's place in harmonies_array for its caption, and the grid
			// position to report clicks.
			harmonyView.setHarmony(harmonyLists.get(position), Arrays.asList(getResources().getStringArray(R.array.harmonies_array)).indexOf(standardHarmonyNames.get(position)));
			harmonyView.setListener(HarmonySelectActivity.this, position);
			
			// We remember that we put a harmony view in convertView
			convertView.setTag(harmonyView);
										
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
	}

	public static class TollensHarmonyAdapter extends BaseAdapter {
		
		public List<Harmony> harmonies;
		public final HarmonySelectActivity activity;

		public TollensHarmonyAdapter(HarmonySelectActivity activity, List<Harmony> harmonies) {
			this.activity = activity;
			this.harmonies = harmonies;
		}
		
		public final void setHarmonies(List<Harmony> harmonies) {
			this.harmonies = harmonies;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return harmonies.size();
		}

		@Override
		public Object getItem(int position) {
			return harmonies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			TollensHarmonyView harmonyView;
			
			if (convertView == null) {
				
				// Inflate a new harmony view
			    LayoutInflater inflater = (LayoutInflater) ColorcatchApplication.getAppContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			    convertView = inflater.inflate(R.layout.tollens_harmony_item_view, parent, false);
				
				// Make harmony views with known type easily accessible
				harmonyView = convertView.findViewById(R.id.harmonyView);
				convertView.setTag(harmonyView);
			} else {
				
				// We remember that we will put next harmony in that view
				harmonyView = (TollensHarmonyView) convertView.getTag();
			}
										
			harmonyView.setHarmonyView(harmonies.get(position));
			// The listener is reassigned on every bind because recycled views may have served
			// another row.
			harmonyView.listener = activity;
										
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
	}
	
	/**
	 * Cancel the harmony selection and close the activity
	 */
	public void cancelSelection() {
		
		// Revert back to original colorSample
		ColorcatchApplication.getInstance().currentColorSample.copyFrom(colorSample);
		
		// Return the launching intent with the canceled result
		Intent resultIntent = getIntent();
		setResult(RESULT_CANCELED, resultIntent);
		
		finish();
	}
	
	@Override
	public void onBackPressed() {
		cancelSelection();
		// cancelSelection has already set the result and called finish; the super call only
		// repeats the back handling.
		super.onBackPressed();
	}
	
	public final void refreshHarmonies() {

		SwatchColor currentSwatch = SwatchColor.getCurrentColor();
		boolean hasHarmonies = populateTollensHarmonies(currentSwatch);
		// The flag is true only when both sections come up empty; the Tollens list is filled
		// first, so both are always populated.
		hasHarmonies = populateStandardHarmonies(currentSwatch) && hasHarmonies;
		
		// Here true means nothing to show: the activity toasts and closes.
		if (hasHarmonies) {
			showToastResource(R.string.harmony_select_no_customer_harmony_found);
			cancelSelection();
		}
	}

	/**
	 * Returns true when no standard harmony applies to the swatch, and false once the grid has
	 * something to show.
	 */
	public final boolean populateStandardHarmonies(SwatchColor currentSwatch) {
		List<List<SwatchColor>> harmonies = new ArrayList<List<SwatchColor>>();
		ArrayList<SwatchColor> standardHarmonyLists;
		
		String[] harmonyList = getResources().getStringArray(R.array.harmonies_array);
		standardHarmonyNames.clear();
		for (String harmony : harmonyList) {
			standardHarmonyLists = HarmonyPalettes.harmonyFor(harmony, currentSwatch);
			if (standardHarmonyLists != null) {
				harmonies.add(standardHarmonyLists);
				standardHarmonyNames.add(harmony);
			}
		}
		
		boolean hasHarmonies = true;
		if (harmonies.size() > 0) {
			harmoniesGrid.setExpanded(true);
			harmoniesGrid.setVisibility(View.VISIBLE);
			HarmonyAdapter harmonyAdapter = (HarmonyAdapter) harmoniesGrid.getAdapter();
			// The adapter is made on the first fill and reused on later refreshes.
			if (harmonyAdapter == null) {
				harmonyAdapter = new HarmonyAdapter(harmonies);
				harmoniesGrid.setAdapter(harmonyAdapter);
			} else {
				harmonyAdapter.setHarmonyLists(harmonies);
			}
			hasHarmonies = false;
		} else {
			harmoniesGrid.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
		}
		return hasHarmonies;
	}

	/**
	 * Returns true when the Tollens section is off or the swatch has no harmonies.
	 */
	public final boolean populateTollensHarmonies(SwatchColor currentSwatch) {
		List<Harmony> tollensHarmonies = new ArrayList<Harmony>();
		if (getResources().getBoolean(R.bool.hasTollensHarmony)) {
			tollensHarmonies = currentSwatch.getHarmoniesList();			
			if (tollensHarmonies.size() > 0) {
				tollensHarmoniesGrid.setExpanded(true);
				tollensHarmoniesGrid.setVisibility(View.VISIBLE);
				TollensHarmonyAdapter tollensHarmonyAdapter = (TollensHarmonyAdapter) tollensHarmoniesGrid.getAdapter();
				if (tollensHarmonyAdapter == null) {
					tollensHarmonyAdapter = new TollensHarmonyAdapter(this, tollensHarmonies);
					tollensHarmoniesGrid.setAdapter(tollensHarmonyAdapter);
				} else {
					tollensHarmonyAdapter.setHarmonies(tollensHarmonies);
				}
				return false;
			} else {
				tollensHarmoniesGrid.setVisibility(View.GONE);
				// With Tollens enabled but empty, a notice replaces the grid.
				findViewById(R.id.noCustomerHarmonyTextView).setVisibility(View.VISIBLE);
				return true;
			}
		} else {
			tollensHarmoniesGrid.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
			return true;
		}
	}

	/**
	 * Called when a color sample item view in the color selection subview is clicked
	 * We update the selected position in the global appClass. 
	 */
	@Override
	public void onColorClick(int position) {
		
		
		ColorcatchApplication app = ColorcatchApplication.getInstance();
		// The clicked chip sets how many colors are used, then the harmonies are rebuilt for the
		// current swatch.
		app.selectedColorPosition = position + 1; // position is zero based, selectedColorPosition is 1 based
		
		if (colorSampleRecycler != null) {
			RecyclerView.Adapter adapter = colorSampleRecycler.getAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		
		refreshHarmonies();
	}
	
}
