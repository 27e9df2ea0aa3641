/*
 * Shows rows of selling points from one of three lists held by the application singleton, picked
 * by an integer type. setCompanyType creates the adapter on its first call, and on later calls
 * only switches the adapter's type and notifies it, so the rows redraw from the other list. The
 * adapter does not copy the lists but reads them on every count, item and row request, so a list
 * must not change size without a data-set notification to the adapter.
 */
package com.renrito.colorcatch.gui.directories;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.davies_colorgram.R;

/**
 * The list of companies (of different directories)
 */
public class CompaniesListView extends ListView {
    public CompaniesListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompaniesListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reuses an existing adapter and only changes its type. The adapter is notified here, so
     * the list redraws with the rows of the new type.
     */
    public void setCompanyType(int companyType){

        // The first call builds the adapter; the cast on later calls assumes that any adapter set
        // on this view is a CompanyListAdapter.
        if(getAdapter() == null) {
            CompanyListAdapter companyListAdapter = new CompanyListAdapter();
            companyListAdapter.setType(companyType);
            setAdapter(companyListAdapter);
        }
        else {
            CompanyListAdapter companyListAdapter = ((CompanyListAdapter) getAdapter());
            companyListAdapter.setType(companyType);
            companyListAdapter.notifyDataSetChanged();
        }
    }

    private static class CompanyListAdapter extends BaseAdapter {

        /**
         * Selects the backing list: 1 is secondary, 2 and 4 are both directory, 3 is tertiary; any
         * other value, including the default 0, gives an empty list.
         */
        int companyType = 0;

        private static class ViewHolder {
            private TextView titleView;
            private TextView subtitleView;
        }

        @Override
        public int getCount() {
           // Must pick the same list as getItem and getView for each type, or positions could
           // index past the end of a shorter list.
           if(companyType == 1)
               return ColorcatchApplication.getInstance().sellingPointsSecondary.size();
           else if(companyType == 2)
               return ColorcatchApplication.getInstance().sellingPointsDirectory.size();
           else if(companyType == 4)
               return ColorcatchApplication.getInstance().sellingPointsDirectory.size();
           else if(companyType == 3)
               return ColorcatchApplication.getInstance().sellingPointsTertiary.size();
           return 0;
        }

        @Override
        public Object getItem(int i) {
            if(companyType == 1)
                return ColorcatchApplication.getInstance().sellingPointsSecondary.get(i);
            else if(companyType == 2)
                return ColorcatchApplication.getInstance().sellingPointsDirectory.get(i);
            else if(companyType == 4)
                return ColorcatchApplication.getInstance().sellingPointsDirectory.get(i);
            else if(companyType == 3)
                return ColorcatchApplication.getInstance().sellingPointsTertiary.get(i);

            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled: a row is inflated once and its two text views are cached in a
            // ViewHolder tag, so reused rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) ColorcatchApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_two_lines_text, parent, false);
                holder.titleView = convertView.findViewById(R.id.text1TextView);
                holder.subtitleView = convertView.findViewById(R.id.text2TextView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // sp stays null for an unknown type, but getCount then returns 0, so the list asks for
            // no rows in that case.
            SellingPoint sp = null;
            if(companyType == 1)
                sp = ColorcatchApplication.getInstance().sellingPointsSecondary.get(position);
            else if(companyType == 2)
                sp = ColorcatchApplication.getInstance().sellingPointsDirectory.get(position);
            else if(companyType == 4)
                sp = ColorcatchApplication.getInstance().sellingPointsDirectory.get(position);
            else if(companyType == 3)
                sp = ColorcatchApplication.getInstance().sellingPointsTertiary.get(position);

            if(sp != null) {
                // Falls back to lastName when there is no name; if lastName is null too, the title
                // is left empty.
                if (sp.name != null)
                    holder.titleView.setText(sp.name);
                else
                    holder.titleView.setText(sp.lastName);

                holder.subtitleView.setText(sp.getFullAddress());
            }

            return convertView;
        }


        /**
         * Only stores the type; callers must call notifyDataSetChanged afterwards, as
         * setCompanyType does, for the list to redraw.
         */
        public void setType(int type){
            this.companyType = type;
        }
    }
}
