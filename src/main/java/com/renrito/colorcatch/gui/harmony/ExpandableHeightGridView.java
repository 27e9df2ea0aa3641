/*
 * A GridView that, when expanded, measures to the full height of all its rows instead of the
 * height its parent offers, and keeps that height in its layout params.
 */
package com.renrito.colorcatch.gui.harmony;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView
{

    public boolean expanded = false;
    
    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded()
    {
        return expanded;
    }
    
    public void setExpanded(boolean shouldExpand) {
    	expanded = shouldExpand;   	
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (isExpanded()) {
        	// MEASURED_SIZE_MASK is the largest size a measure spec can carry, so AT_MOST with it
        	// lets GridView report the height of every row; copying it into params.height makes
        	// later layouts keep that height.
        	int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
