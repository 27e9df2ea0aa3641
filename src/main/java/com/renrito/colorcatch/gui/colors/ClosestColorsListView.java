package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.davies_colorgram.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ColorConverter;
import unnamed.ColorMatch;
import unnamed.ColorPoint;
import unnamed.ColorSampleRenderer;
import unnamed.ColorScale;
import unnamed.FileUtils;

public class ClosestColorsListView extends ListView {
	
	public interface DataSource {
		public Color getSelectedColor();
		public List<Swatch> getSwatches();
		public Swatch getPantoneSwatch();
	}
	
	public interface Listener {
		public void onColorSelected(SwatchColor color);
		public void onSearchRequested();
	}
	
	public class ColorListAdapter extends BaseAdapter 
	{

		public List<ColorMatch> orderedColors;
		
		/** This will be called whenever the DataSource needs to be searched again to populate the ListView */
		public final void computeClosestColors(Color userColor){
			/*
			 * - initialize the variables
			 * - for every swatch that is marked as selected, go through all of its colors and
			 * add it to the sorted list in the proper position
			 */
				
			if(orderedColors != null){
				// Reuse the same list so the adapter keeps its reference while results are
				// rebuilt.
				orderedColors.clear();
			} else {
				orderedColors = new ArrayList<ColorMatch>();
			}
			blockSizes.clear();
				
			// Loop over the swatches
			SwatchColor userColorSwatchColor = userColor.resolveSwatchColor();
			
			// A color that does not resolve to a swatch color leaves the list empty, so only title
			// and footer rows show.
			if (userColorSwatchColor != null) {
				for (Swatch swatch : dataSource.getSwatches()) {
					if (swatch.isActive() && swatch.isFlagged()) {
						addClosestColors(userColorSwatchColor, swatch);
					}
				}
				
				// The extra swatch is searched last, after the active ones.
				if (getResources().getBoolean(R.bool.has_pantone_swatch)) {
					addClosestColors(userColorSwatchColor, dataSource.getPantoneSwatch());
				}
				
				// Debug message, its output is disabled
			}

		}
		
		public final void addClosestColors(SwatchColor userColorSwatchColor, Swatch swatch) {
			// Make a list of all the best colors in this swatch
			List<ColorMatch> swatchResults = new ArrayList<ColorMatch>();
			
			// Compute distance in lab space to all colors,
			// keeping track of the closest "colorCount" colors
			ColorPoint colorLab = userColorSwatchColor.getLab();
			// Starting bound; only consulted once the list is full, since the size check comes
			// first.
			double nearestDistance = 1000.0; // Suitably large
			
			for(SwatchColor tempColor : swatch.getColors()){
				// The user's own color is skipped so it never appears as its own nearest match.
				if (!tempColor.equals(userColorSwatchColor)) {					
					// Compute distance to it
					double distance = ColorConverter.deltaE(tempColor.getLab(), colorLab);
					
					// Potentially add it to colorMatches
					if (swatchResults.size() < colorCount || distance < nearestDistance) {
						swatchResults.add(new ColorMatch(tempColor, distance));
						
						// Sort it to maintain invariant
						Collections.sort(swatchResults);
						// Truncate position if oversize
						if (swatchResults.size() > colorCount) {
							// The list is sorted ascending, so index colorCount is the one entry
							// beyond the limit and the farthest.
							swatchResults.remove(colorCount);
						}
						// After truncation the last entry is the worst kept match, so later colors
						// must beat it to enter the list.
						nearestDistance = swatchResults.get(swatchResults.size()-1).distance;
					}
				}
			}
			
			// Add all the eligible colors from this swatch to the best overall list
			orderedColors.addAll(swatchResults);
			if (!swatchResults.isEmpty()) {
				blockSizes.add(swatchResults.size());
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			if (position>=1 && position!=getCount()-1 ) {
				
				//disable the headers of swatches
				// Header rows sit before each swatch block that yielded matches; these return no
				// item so they cannot be picked as colors.
				if (isHeaderPosition(position)) {
					return null;
				}
				return orderedColors.get(getListIndex(position));
			} else {
				return null;
			}

		}
		
		
		@Override
		public int getViewTypeCount() {
			// Four types must match the values 0 to 3 returned by getItemViewType for view
			// recycling to hand back the right layout.
			return 4; //title, footer, swatch header and color row
		}

		@Override
		public int getItemViewType(int position) {
			if(position == 0){
				return 0;
			} else if (position == getCount()-1){
				return 1;
				
			} else {
				if (isHeaderPosition(position)) {
					return 2;
				}
				return 3;
			}
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			
			LinearLayout swatchLayout;
			TextView nameText;
			TextView descriptionText;
			ImageView swatchImage;
			TextView deltaText;
			ViewHolder holder;
			
			// Debug message, its output is disabled
			new StringBuilder().append("getView for closestColorsView  for position : ").append(position)
					.append(" with getCount() = ").append(getCount()).append(" with viewtype = ").append(viewType);
			
			switch (viewType) {
			case 0:
				// Title if view is null
				if (convertView==null){
			        convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_centered_description_text, parent, false);
			        descriptionText = convertView.findViewById(R.id.descriptionTextView);
			        
			        holder = new ViewHolder();
			        holder.nameText = descriptionText;
			        convertView.setTag(holder);
			 	} else {
			 		holder = (ViewHolder) convertView.getTag();
			 	}
				holder.nameText.setText(R.string.colorselect_closest_color_title);
				break;

			case 1:
				// "Search for more colors button"
				if (convertView==null){
			        convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_centered_description_text, parent, false);
			        descriptionText = convertView.findViewById(R.id.descriptionTextView);
			        descriptionText.setVisibility(View.VISIBLE);
			        
			        holder = new ViewHolder();
			        holder.nameText = descriptionText;
			        convertView.setTag(holder);
			 	} else {
			 		holder = (ViewHolder) convertView.getTag();
			 	}
				
				//if a color is selected and resolves to a swatch color, show the TechLim message,
				//otherwise ask the user to select a color
				if (dataSource.getSelectedColor()!=null && dataSource.getSelectedColor().resolveSwatchColor()!=null) {
					holder.nameText.setText(R.string.colorselect_technical_limitations);
				} else {
					String htmlString="<u>" + getResources().getString(R.string.colorselect_please_select_a_color) + "</u>";
					holder.nameText.setText(ColorScale.fromHtml(htmlString)); 
				}
				break;
	
			case 2:
				// Swatch name
				if (convertView==null){
			        convertView = LayoutInflater.from(getContext()).inflate(
			        		android.R.layout.simple_dropdown_item_1line, null);
			        descriptionText = convertView.findViewById(android.R.id.text1);
			        holder = new ViewHolder();
			        holder.nameText = descriptionText;
			        convertView.setTag(holder);
			 	} else {
			 		holder = (ViewHolder) convertView.getTag();
			 	}
				
				//the swatch name comes from the first color below this header:
				ColorMatch colorLastS = orderedColors.get(getListIndex(position+1));
				holder.nameText.setText((colorLastS.swatchColor).getPage().getSwatch().getName());
				
				break;
				
			case 3:
				// Result row
				if (convertView==null){
			        convertView = LayoutInflater.from(getContext()).inflate(
			        		R.layout.closest_and_search_color_item, parent, false);
			    	swatchLayout = convertView.findViewById(R.id.swatchColorLinearLayout);
			        nameText = convertView.findViewById(R.id.swatchColorNameTextView);
			        swatchImage = swatchLayout.findViewById(R.id.swatchColorImageView);
			        deltaText = convertView.findViewById(R.id.deltaTextView);
			        
			        holder = new ViewHolder();
			        
			        holder.swatchImage = swatchImage;
			        holder.nameText = nameText;
			        holder.swatchLayout = swatchLayout;
			        holder.deltaText = deltaText;
			        
			        convertView.setTag(holder);
			 	} else {
			 		holder = (ViewHolder) convertView.getTag();

			 	}
				

				if (orderedColors != null && !orderedColors.isEmpty()) {
					
					// Debug message, its output is disabled
					new StringBuilder().append("Position = ").append(position).append(" -- Position in list = ")
							.append(getListIndex(position));
					
					ColorMatch currentColorMatch = orderedColors.get(getListIndex(position));
					SwatchColor currentSwatchColor = currentColorMatch.swatchColor;
					
		    		String tempImageFilename = currentSwatchColor.getImageFileName();
		    		final float roundingRadius = ColorScale.dpToPx(5.0F);
		    		// Colors with an image file show it; otherwise either a tinted background
		    		// image or a plain rounded fill is used.
		    		if(tempImageFilename != null && !"".equals(tempImageFilename))
		    		{
		    			ColorcatchApplication.getInstance().imageLoader.displayImageWithRadius(
		    					FileUtils.getBasePath() + currentSwatchColor.getImageFileName() , holder.swatchImage, 2, roundingRadius, false);
		    			holder.swatchImage.clearColorFilter();
		    			holder.swatchImage.setVisibility(View.VISIBLE);
		    		} else if(getContext().getPackageName().contains("amefird")) {
		    			String backgroundSwatchImageFileName;
		    			
		    			/*
		    			 * Try and find the current SwatchColor's parent swatch type
		    			 */
		    			long csiDefaultId = getContext().getResources().getInteger(R.integer.amefird_csi_colorwall);
		    			// The id is read from resources, so which background is chosen depends on
		    			// that configuration value.
		    			if (currentSwatchColor.getPage().getSwatch().getServerId() == csiDefaultId) {
		    				// background image for a csi swatch
		    				backgroundSwatchImageFileName = FileUtils.getBasePath() + "background_color_csi_full.png";	
		    			} else {
		    				// default or unknown background image is used
		    				backgroundSwatchImageFileName = FileUtils.getBasePath() + "background_color_amefird_full.png";
		    			}
		    			
		    			// Load as before
		    			ColorcatchApplication.getInstance().imageLoader.displayImageWithRadius(
		    					backgroundSwatchImageFileName , holder.swatchImage, 1, roundingRadius, false);
		    			
		    			// Apply the color multiply color filter to it
		    			holder.swatchImage.setColorFilter(android.graphics.Color.rgb(currentSwatchColor.getRgbRed(), currentSwatchColor.getRgbGreen(), 
		    					currentSwatchColor.getRgbBlue()), android.graphics.PorterDuff.Mode.MULTIPLY);
		    			holder.swatchImage.setVisibility(View.VISIBLE);
		    		} else {
		    			holder.swatchLayout.setBackgroundResource(R.drawable.rounded_edges);
		    			((GradientDrawable) holder.swatchLayout.getBackground().mutate()).setColor(android.graphics.Color.argb(255, currentSwatchColor.getRgbRed(), 
		    					currentSwatchColor.getRgbGreen(), currentSwatchColor.getRgbBlue()));
		    			holder.swatchImage.setVisibility(View.INVISIBLE);
		    		}
		    		
		        	
		        	int contrastTextColor = ColorSampleRenderer.getContrastTextColor(currentSwatchColor);
		        	holder.nameText.setTextColor(contrastTextColor);
		        	
		    		// show deltaE if configured to show, otherwise hide deltaText
					if(getResources().getBoolean(R.bool.show_deltaE_value)) {
						holder.deltaText.setTextColor(contrastTextColor);
			    		holder.deltaText.setText(getResources().getString(R.string.delta_text, currentColorMatch.distance));
					} else {
						// Only hidden here, never made visible again, so a recycled row keeps that
						// state; this is consistent while the flag is fixed.
						holder.deltaText.setVisibility(View.INVISIBLE);
					}
					
					if(getContext().getPackageName().contains("amefird")) {
			    		holder.nameText.setText(getResources().getString(R.string.nearest_color_name_amefird, currentSwatchColor.getDisplayName(), currentSwatchColor.getName()));						
					} else {
			    		holder.nameText.setText(getResources().getString(R.string.nearest_color_name, currentSwatchColor.getDisplayName(), currentSwatchColor.getPage().getSwatch().getName()));						
					}				

				} 
				break;
					
			}
			
			return convertView;
		}
		
		@Override
		public int getCount() {
			if (orderedColors == null || orderedColors.isEmpty()) {
				return 2; //+2 for the title row and the footer row
			}
			else {
				// One header for each swatch that actually contributed a block.
				return orderedColors.size()+2+blockSizes.size(); //+2 for the title and footer rows, plus one header per swatch
			}
		}
		
		@Override
		public boolean isEnabled(int position) {
		    // Disable the first and last row
		    return !(position==0 || (position==getCount()-1 && getCount()>2) 
		    		|| getItemViewType(position)==2 //disable swatch header
		    		) && super.isEnabled(position);
		}
		
	}
	
	public static class ViewHolder {
		public LinearLayout swatchLayout;
		public ImageView swatchImage;
		public TextView nameText;
		public TextView deltaText;
	}

    public DataSource dataSource;
    public Listener listener;
    public int colorCount;
    private final List<Integer> blockSizes = new ArrayList<Integer>();
	
	public ClosestColorsListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ClosestColorsListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initialize();
	}
	
	public final void initialize()
	{
		// Number of closest colors shown per swatch
		colorCount = getResources().getInteger(R.integer.number_of_colors_for_swatch_comparison);
		
		//if there is only one active swatch, show more results !
		if (ColorcatchApplication.getInstance().countSelectedSwatches() == 1) {
			colorCount = 5;
		}
		

		/*
		 * Set up the OnItemClickListener on this View.
		 * If the user selects one of the result rows in our list view,
		 * pass the chosen swatch color to the listener.
		 */
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		// If listener is set, tell it about the Swatch colour the user has chosen
	    		if(dataSource != null && listener != null) {
		    		// Any row between the title and the footer is a colour row
		            if (position!=0 && position!=getCount()-1) {
		            	ColorListAdapter cla = (ColorListAdapter)parent.getAdapter();
		            	SwatchColor sc = cla.orderedColors.get(getListIndex(position)).swatchColor;
		            	listener.onColorSelected(sc);
		            	
	            	} else {
	            		// The footer only requests a search when the list is empty, i.e. it is
	            		// showing the prompt to select a color.
	            		if (position==getCount()-1 && getCount()==2) {
		            		// "Search More Colours" row has been tapped
		            		listener.onSearchRequested();
		            	}
	            	}
	    		}
	    	}
	    	
		});
	}
	
	/* Maps a list position to an index in orderedColors,
	 * skipping the title row and the swatch header rows */
	public final int getListIndex(int position) {
		// Inverse of the row layout: title at 0, then blocks of one header plus the matches
		// that swatch actually yielded.
		int header = 1;
		int index = 0;
		for (int size : blockSizes) {
			if (position <= header + size) {
				return index + position - header - 1;
			}
			header += size + 1;
			index += size;
		}
		return index + position - header - 1;
	}
	
	private boolean isHeaderPosition(int position) {
		int header = 1;
		for (int size : blockSizes) {
			if (position == header) {
				return true;
			}
			header += size + 1;
		}
		return false;
	}
	
	public void setClosestColorsListViewDataSource(DataSource dataSource)
	{
		this.dataSource = dataSource;
	}
	
	public void setOnClosestColorsListViewListener(Listener listener) 
	{
		this.listener = listener;
	}
	
	@Override
	public void invalidateViews() {
		// Get the current colour to search on
		Color userColor = dataSource.getSelectedColor();
		
	
		// Set the adapter for this view if it currently doesn't exist
		if (getAdapter() == null) {
			// The adapter is created once and then refilled on every invalidate.
			setAdapter(new ColorListAdapter());
		}
		
		// If the user has selected a colour, run the compute closest colors method on this color
		if (userColor != null) {
			((ColorListAdapter)getAdapter()).computeClosestColors(userColor);
		}
		
		// Pass invalidate to parent to actually refresh and draw new match colors
		super.invalidateViews();
	}
}
