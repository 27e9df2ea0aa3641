/*
 * Binds a list of colours to a grid of swatch rows and lets the user tap a swatch, drag it onto
 * another to swap the two, or drag it onto a flipper to remove it. getView fills each row and
 * gives it its own TouchListener and DragListener, and the flipper gets a DragListener with index
 * 1000. All listeners share the adapter fields moving, dragging, dragColorIndex and
 * dropColorIndex. A long-enough ACTION_MOVE records the source row and starts the system drag, and
 * ACTION_DRAG_ENTERED records the target. The first ACTION_DRAG_ENDED then reports a swap, a
 * removal or a cancel to DragCallback.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.davies_colorgram.R;

import java.util.List;

public class ColorSelectGridAdapter extends ArrayAdapter<Color> {

	/**
	 * Drop target for removal; null turns off dragging for the whole adapter.
	 */
	public ViewFlipper flipper;
	/**
	 * Width the flipper is given when it is shown; getView and the touch handlers switch the width
	 * between this and 0.
	 */
	public int flipperWidth;
	/**
	 * True once a row has started a system drag; ACTION_DOWN and ACTION_DRAG_ENDED clear it.
	 */
	public boolean moving;
	/**
	 * Set by the first ACTION_DRAG_STARTED any listener sees, so the start and end handling runs
	 * only once per drag.
	 */
	public boolean dragging;
	
	/**
	 * Row the drag began from, or -1 when no drag has a source.
	 */
	public int dragColorIndex = -1;
	/**
	 * Index of the view under the drag, or -1; 1000 means the flipper.
	 */
	public int dropColorIndex = -1;
		
	/**
	 * Must hold at least one entry, because the constructor and setColors read the last element.
	 */
	public List<Color> colors;
	/**
	 * A filled last slot is required before dragging can start and before the flipper is widened.
	 */
	public boolean lastColorEmpty;
	
	/**
	 * Fixed at construction: true exactly when a flipper was given.
	 */
	public final boolean dragable;
	public boolean noHarmonies = false;
	
	public DragCallback dragCallback;
	
	/**
	 * The ArrayAdapter base gets no items; getCount and getView work only from the colors list.
	 */
	public ColorSelectGridAdapter(Context context, List<Color> colors, ViewFlipper flipper) {
		super(context, 0);
		
		this.colors = colors;
		
		this.flipper = flipper;
		
		String[] harmoniesArray = context.getResources().getStringArray(R.array.harmonies_array);
		// An empty harmonies array turns off dragging and the flipper, and taps go straight to the
		// callback.
		if (harmoniesArray.length == 0) {
			noHarmonies = true;
		}
		
		if (this.flipper != null) {		
			this.dragable = true;
			// 44 dp in pixels; for example, a display density of 2.0 gives 88 px.
			flipperWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
			// Index 1000 is the value ACTION_DRAG_ENDED treats as "remove" and ACTION_DRAG_ENTERED
			// leaves unfaded.
			this.flipper.setOnDragListener(new DragListener(1000));			
		} else {
			this.dragable = false;
		}
		this.moving = false;
		
		// An empty list throws here, because index size - 1 is -1.
		lastColorEmpty = this.colors.get( this.colors.size() - 1).isEmpty();
	}

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    	if (this.flipper != null){
    		// Shows the flipper only when the last slot is filled, harmonies exist, and either the
    		// grid does not hold exactly 5 colours or a drag is under way. For example, 5 colours
    		// at rest give width 0, and 3 filled colours give flipperWidth. With more than 5
    		// colours, or 5 while moving, the width is left as it was.
    		if (!lastColorEmpty && (colors.size() != 5 || moving) && !noHarmonies) {
				if (!lastColorEmpty && colors.size() < 5){
					flipper.getLayoutParams().width = flipperWidth;
				}
	    	} else {
	    		flipper.getLayoutParams().width = 0;
	    	}
    	}
    	ColorSelectGridAdapter.ViewHolder holder;
        View rowView;
        
        // Inflates a row and caches its child views in a ViewHolder the first time; recycled rows
        // reuse the holder from their tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ColorSelectGridAdapter.ViewHolder();
            rowView = inflater.inflate(R.layout.color_view, parent, false);
            holder.nameView = rowView.findViewById(R.id.colorNameTextView);
            holder.swatchLayout = rowView.findViewById(R.id.colorViewLayout);
            holder.swatchImage = rowView.findViewById(R.id.resultImageImageView);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ColorSelectGridAdapter.ViewHolder) convertView.getTag();
        }
        
        // A null colour, or one with no swatch, falls to the empty-slot branch at the bottom.
        if (colors.size() > 0 && colors.get(position) != null && colors.get(position).resolveSwatchColor() != null) {     	
        	
        	Color color = colors.get(position);
            
            SwatchColor swatchColor = color.resolveSwatchColor();
            if (swatchColor != null) {
            	holder.nameView.setTextColor(ColorSampleRenderer.getContrastTextColor(swatchColor));
                // Tablets show the swatch's display name; other devices show its shorter code.
                if (getContext().getResources().getBoolean(R.bool.is_tablet)) {
					holder.nameView.setText(swatchColor.getDisplayName());
                } else {
					holder.nameView.setText(swatchColor.getCode());
                }
                
                boolean active = false;

                // Do a slightly different treatment if we are
                // the currently selected color
				if (ColorcatchApplication.getInstance().selectedColorPosition == position + 1 && dragable) {
                    holder.swatchLayout.setBackgroundResource(R.drawable.rounded_edges_bordered);
                    active = true;
                } else {
                    holder.swatchLayout.setBackgroundResource(R.drawable.rounded_edges);
                }
                
            	// Fill order: the swatch's own image, then the colour's texture, then the tinted
            	// background for a package name containing the literal tested below, and otherwise
            	// a flat colour.
            	String imageName = swatchColor.getImageFileName();
            	String textureName = color.getTextureName();
            	if (StringChecks.hasText(imageName)) {
            		// 5 dp corner radius, matching the rounded row background.
            		float originalRoundedRect = ColorScale.dpToPx(5);
            		// Paths under imports/textures/ are passed as they are; any other name is
            		// taken as relative to the app's base path.
            		if (imageName.startsWith("imports/textures/")) {
						ColorcatchApplication.getInstance().imageLoader.displayImageWithRadius(imageName, holder.swatchImage, 1, originalRoundedRect, active);
            		} else {
						ColorcatchApplication.getInstance().imageLoader.displayImageWithRadius(FileUtils.getBasePath() + imageName, holder.swatchImage, 1, originalRoundedRect, active);
            		}
            		holder.swatchImage.clearColorFilter();
            	} else if (StringChecks.hasText(textureName)){
            		if (textureName.startsWith("imports/textures/")) {
						ColorcatchApplication.getInstance().imageLoader.displayResizedRoundedImage(textureName, holder.swatchImage, android.graphics.Color.rgb(swatchColor.getRgbRed(), swatchColor.getRgbGreen(), swatchColor.getRgbBlue()), 2, active);
            		} else {
						ColorcatchApplication.getInstance().imageLoader.displayResizedRoundedImage(FileUtils.getBasePath() + textureName, holder.swatchImage, android.graphics.Color.rgb(swatchColor.getRgbRed(), swatchColor.getRgbGreen(), swatchColor.getRgbBlue()), 2, active);
            		}
            	} else if (getContext().getPackageName().contains("amefird")){    	
            		String amefirdBgUrl = "";
            		// The swatch's server id picks which of the two background images is tinted.
            		if (swatchColor.getPage().getSwatch().getServerId().longValue() == getContext().getResources().getInteger(R.integer.amefird_csi_colorwall)) {
						amefirdBgUrl = FileUtils.getBasePath() + "background_color_csi_full.png";
            		} else {
						amefirdBgUrl = FileUtils.getBasePath() + "background_color_amefird_full.png";
            		}
					ColorcatchApplication.getInstance().imageLoader.displayRoundedImage(amefirdBgUrl, holder.swatchImage, 1, active);
                    // MULTIPLY blends the swatch colour into the background image, so the image's
                    // texture stays visible under the colour.
                    holder.swatchImage.setColorFilter(android.graphics.Color.rgb(swatchColor.getRgbRed(), swatchColor.getRgbGreen(), swatchColor.getRgbBlue()), PorterDuff.Mode.MULTIPLY);
                } else {
            		// A recycled row drops the image or texture it showed (and its pending load)
            		holder.swatchImage.setImageDrawable(null);
            		// mutate() gives this row its own drawable state, so setting the colour does
            		// not change other rows that use the same background resource.
            		GradientDrawable cvGradientDrawable = (GradientDrawable)rowView.findViewById(R.id.colorViewLayout).getBackground().mutate();
                	cvGradientDrawable.setColor(android.graphics.Color.argb(255, swatchColor.getRgbRed(), swatchColor.getRgbGreen(), swatchColor.getRgbBlue()));
            	}
            }
        	
        	// New listeners on every bind capture the current position and replace those left on a
        	// recycled row.
        	rowView.setOnTouchListener(new ColorSelectGridAdapter.TouchListener(position));
        	// Rows get drop handling only in dragable mode with harmonies present.
        	if (dragable && !noHarmonies) {
        		rowView.setOnDragListener(new ColorSelectGridAdapter.DragListener(position));
        	}
        	
        } else {
        	holder.nameView.setText("");
			// An empty slot still shows the selection border, here without the dragable check.
			if (ColorcatchApplication.getInstance().selectedColorPosition == position + 1){
                holder.swatchLayout.setBackgroundResource(R.drawable.rounded_edges_bordered);
            } else {
                holder.swatchLayout.setBackgroundResource(R.drawable.rounded_edges_empty);
            }
            
            // Set back to default color
            GradientDrawable cvGradientDrawable = (GradientDrawable)rowView.findViewById(R.id.colorViewLayout).getBackground().mutate();
        	// Light grey (227, 227, 227) marks an unfilled slot.
        	cvGradientDrawable.setColor(android.graphics.Color.argb(255, 227, 227, 227));
        }
        
        return rowView;
    }
    
    /**
     * Tears down the adapter: drops the callback, resets and detaches the flipper, then empties
     * colors and refreshes the grid.
     */
    public void releaseViews(GridView gridView) {
		if (dragCallback != null) {
			dragCallback = null;
		}

		if (flipper != null) {
			flipper.clearAnimation();
	    	flipper.setDisplayedChild(-1);
	    	flipper.setOnDragListener(null);
	    	ColorSampleRenderer.recycleViews(flipper);
	    	flipper = null;
		}
		
		if (colors != null) {
	    	colors.clear();
	    	notifyDataSetChanged();
	    	for (int i = 0; i < colors.size(); i++) {
	    		View rowView = getView(i, gridView.getChildAt(i), gridView);
	    		rowView.setOnTouchListener(null);
	    		rowView.setOnDragListener(null);
	    		ColorSelectGridAdapter.ViewHolder holder = (ViewHolder) rowView.getTag();
	    		ColorSampleRenderer.recycleViews(holder.swatchImage);
	    		ColorSampleRenderer.recycleViews(holder.nameView);
	    		ColorSampleRenderer.recycleViews(holder.swatchLayout);
	    		ColorSampleRenderer.recycleViews(rowView);
	    	}
		}
    }

	/**
	 * Takes the list without refreshing the grid; it must be non-empty, for the same reason as in
	 * the constructor.
	 */
	public void setColors(List<Color> colors) {
		this.colors = colors;
		
		lastColorEmpty = this.colors.get( this.colors.size() - 1).isEmpty();
	}
	
	/**
	 * Per-row touch handler that turns a press into a tap or, after a hold, into a system drag of
	 * that row.
	 */
	public class TouchListener implements View.OnTouchListener {
    	public final int position;
    	/**
    	 * Time of the last ACTION_DOWN, used to measure the hold before a drag.
    	 */
    	public long downTime;
    	
    	public TouchListener(int position) {
    		this.position = position;
    	}
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			view.performClick();
			
			int action = event.getAction();
			
            switch (action) {
                // Resets the shared drag state at the start of each gesture. In dragable mode
                // dragCallback must already be set, since it is called here without a check.
                case MotionEvent.ACTION_DOWN:
					if (dragable && !noHarmonies) {
	                	downTime = System.currentTimeMillis();
	                	moving = false;
						dragColorIndex = -1;
						dropColorIndex = -1;
						ColorSelectGridAdapter.this.dragCallback.onDragStarted();
					}
					// With no drag and no callback nothing handles the row here: the grid keeps the tap
					return dragable || dragCallback != null;
                // Dragging needs more than one colour and a filled last slot. For example, a move
                // 300 ms after the press starts a drag, and one at 200 ms does nothing.
                case MotionEvent.ACTION_MOVE: {
					if (dragable && !noHarmonies) {
                		long timeNow = System.currentTimeMillis();
                		// Start dragging only after the finger has been down for more than 250 ms
                		if (colors.size() > 1 && !lastColorEmpty && timeNow - downTime > 250) {

                			// The source index is set on every qualifying move, but moving makes
                			// the drag start only once.
                			dragColorIndex = position;
							if (!ColorSelectGridAdapter.this.moving) {
								ColorSelectGridAdapter.this.moving = true;
								// Widens a collapsed flipper so the removal target is reachable
								// during the drag.
								if (flipper != null && flipper.getLayoutParams().width == 0){
							    	flipper.getLayoutParams().width = flipperWidth;
							    }
		                        // The clip data is empty; the dragged row itself is passed as
		                        // local state and read back in ACTION_DRAG_ENDED.
		                        ClipData data = ClipData.newPlainText("", "");
		                        View.DragShadowBuilder shadowBuilder = new ColorShadowBuilder(view);
		                        // startDrag is used below API 24 and startDragAndDrop from 24 on.
		                        if (Build.VERSION.SDK_INT < 24) {
                                    view.startDrag(data, shadowBuilder, view, 0);
                                } else {
                                    view.startDragAndDrop(data, shadowBuilder, view, 0);
                                }
		                        // The row stays hidden while its shadow is dragged. ACTION_UP
		                        // makes it visible again on the tap path, ACTION_DRAG_ENDED otherwise.
		                        view.setVisibility(View.INVISIBLE);

								return true;
							}
                		}
                	}
                	// Consumes every move so the grid does not scroll while a row is held.
                	return true;
                }
                case MotionEvent.ACTION_UP: {
                	// In dragable mode this is a tap unless a system drag is already running
                	// (moving and dragging both true). The tap restores the row and collapses the
                	// flipper when the grid is full at 5 colours.
                	if ((dragable && !moving && !noHarmonies) || (dragable && moving && !dragging && !noHarmonies)){
	                	view.setVisibility(View.VISIBLE);
	                	dragCallback.onItemTapped(position);
	                	if (flipper != null && colors.size() == 5) {
					    	flipper.getLayoutParams().width = 0;
					    }
	                } else if ((!dragable || noHarmonies) && dragCallback != null) {
	                	dragCallback.onItemTapped(position);
	                }
	            }
            }

            // ACTION_UP and any other action not handled above end here without consuming the
            // event.
            return false;
        }
    }
	
	/**
	 * Drag handler for a row, whose index is its row, or for the flipper, whose index is 1000.
	 * Each listener returns true, so each one receives the start and end of every drag.
	 */
	public class DragListener implements View.OnDragListener {
    	public final int colorIndex;
    	public DragListener(int colorIndex) {
    		this.colorIndex = colorIndex;
    	}

        @Override
        public boolean onDrag(View view, DragEvent event) {
        	int action = event.getAction();
        	
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED: {
                	// Only the first listener to see the start flips the flipper to its second
                	// child.
                	if (!dragging) {
                		dragging = true;
                		if (flipper != null) {
                			flipper.setDisplayedChild(1);
                		}
                	}
                    break;
                }
                case DragEvent.ACTION_DRAG_ENTERED: {
                	// Records the current target; rows fade to half opacity, while indices 1000
                	// and 100 keep full opacity.
                	dropColorIndex = colorIndex;
                	if (
                			colorIndex != 1000 &&
                			colorIndex != 100
                			) {
                		view.setAlpha(0.5f);
                	}
                    break;
                }
                case DragEvent.ACTION_DRAG_EXITED: {
                	// Leaving a view clears the target, so a drop over empty space is reported as
                	// a cancel.
                	dropColorIndex = -1;
                	view.setAlpha(1f);
                	break;
                }
                case DragEvent.ACTION_DRAG_ENDED: {
                	// Every listener restores its own view's alpha and makes the dragged row
                	// visible again.
                	view.setAlpha(1.0f);
                	if (event.getLocalState() instanceof View) {
                		((View) event.getLocalState()).setVisibility(View.VISIBLE);
                	}
                	// Only the first ACTION_DRAG_ENDED handler finds dragging still true, so the
                	// outcome is reported once.
                	if (dragging) {
                		moving = false;
                		dragging = false;
                        
                		view.setAlpha(1.0f);
                		
                		if (flipper != null) {
                			flipper.setDisplayedChild(0);
                		}
                    	
                		if (dragCallback != null) {
                    		// A drop on a row swaps the two; for example, dragging row 0 onto row
                    		// 2 gives onItemSwapped(0, 2, 0, 0). A drop on the flipper removes the
                    		// source, and any other case cancels.
                    		if (dropColorIndex > -1 && dropColorIndex < colors.size() && dragColorIndex > -1 && dragColorIndex < colors.size()) {
                    			dragCallback.onItemSwapped(dragColorIndex, dropColorIndex, 0, 0);            			
                            } else if (dropColorIndex == 1000 && dragColorIndex > -1 && dragColorIndex < colors.size()) {
                            	dragCallback.onItemRemoved(dragColorIndex);
                            } else {
                            	dragCallback.onDragCanceled();
                            }
                        }
                	}
                    break;
                }
            }
            // Returning true keeps this view registered for the rest of each drag.
            return true;
        }
    }
	
	/**
	 * Builds a drag shadow 10% larger than the row, held by its centre.
	 */
	public class ColorShadowBuilder extends View.DragShadowBuilder {
		
		/**
		 * Shadow size stored by onProvideShadowMetrics and used by onDrawShadow, which the
		 * framework calls afterwards.
		 */
		public Point touchPoint;
		
        public ColorShadowBuilder(View view) {
            super(view);
        }
 
        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            Logger.log(Log.DEBUG, "ColorSelectColorGridViewAdapter", "Original shadow view dimensions " + getView().getWidth() + "x" + getView().getHeight());
        	final float scale = 1.1f;
        	// For example, a 100x80 row gives a 110x88 shadow with its touch point at 55x44.
        	int width = (int)((float)getView().getWidth() * scale);
            int height = (int)((float)getView().getHeight() * scale);
            Logger.log(Log.DEBUG, "ColorSelectColorGridViewAdapter", "Compute shadow view dimensions " + width + "x" + height);
            outShadowSize.set(width, height);
            touchPoint = outShadowSize;

            int x = width / 2;
            int y = height / 2;
            Logger.log(Log.DEBUG, "ColorSelectColorGridViewAdapter", "We set touch position to " + x + "x" + y);
            outShadowTouchPoint.set(x, y);

        }
 
        @Override
        public void onDrawShadow(Canvas canvas) {
            // Scales the canvas by shadow size over view size (110 / 100 = 1.1 in the example) so
            // the row fills the larger shadow.
            canvas.scale(touchPoint.x / (float) getView().getWidth(),
                         touchPoint.y / (float) getView().getHeight());
            getView().draw(canvas);   
        }
    }
	               
    /**
     * Caches a row's child views in the row's tag so recycled rows skip the lookups.
     */
    public static class ViewHolder {
        public TextView nameView;
        public ViewGroup swatchLayout;
        public ImageView swatchImage;
    }
    
    @Override
    public int getCount() {
    	// The count comes from colors and not from the base ArrayAdapter's own items.
    	return colors.size();
    }
	
	/**
	 * Gives a readable label for a drag action; an action not listed returns "not listed drag
	 * action" followed by its number.
	 */
	public static String describeDragAction(int dragAction) {
        String actionString = "not listed drag action " + dragAction;
        switch (dragAction) {
            case DragEvent.ACTION_DRAG_STARTED: {
                actionString = "--Drag Started";
                break;
            }
            case DragEvent.ACTION_DRAG_ENTERED: {
                actionString = "--Drag Entered";
                break;
            }
            case DragEvent.ACTION_DRAG_EXITED: {
                actionString = "--Drag Exited";
                break;
            }
            case DragEvent.ACTION_DROP: {
                actionString = "--Drag Drop";
                break;
            }
            case DragEvent.ACTION_DRAG_ENDED: {
            	actionString = "--Drag Ended";
                break;
            }
            case DragEvent.ACTION_DRAG_LOCATION: {
            	actionString = "--Drag Location";
                break;
            }
        }
        return actionString;
    }
	
	/**
	 * Gives a readable label for a touch action, with the same fallback text for an action not
	 * listed.
	 */
	public static String describeTouchAction(int touchAction) {
        String actionString = "not listed touch action " + touchAction;
        switch (touchAction) {
            case MotionEvent.ACTION_DOWN: {
                actionString = "> ACTION_DOWN";
                break;
            }
            case MotionEvent.ACTION_UP: {
                actionString = "> ACTION_UP";
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                actionString = "> ACTION_CANCEL";
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                actionString = "> ACTION_MOVE";
                break;
            }
        }
        return actionString;
    }

    public void setDragCallback(DragCallback dragCallback) {
    	this.dragCallback = dragCallback;
    }
    
    /**
     * Receives the adapter's gesture results: taps by row position, swaps and removals by index,
     * and drag start and cancel. This class always passes 0 for the swap offsets.
     */
    public interface DragCallback {
        public void onItemTapped(int position);
        public void onDragCanceled();
        public void onDragStarted();
        public void onItemSwapped(int fromPosition, int toPosition, float xOffset, float yOffset);
        public void onItemRemoved(int fromPosition);
    }
    
}
