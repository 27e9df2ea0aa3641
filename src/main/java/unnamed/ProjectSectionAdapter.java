/*
 * Joins the rows of several child adapters into one list and puts a header row in front of each
 * Section. headerAt and childAt map list positions back: section i's header sits at firstPosition
 * + i, and a child row's position minus the headers before it indexes the children's joined rows,
 * adapter by adapter. View types are renumbered so that types from different adapters never
 * collide and 0 stays the header type. Creating and binding child rows is handed to the owning
 * adapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of several adapters one after the other in a single RecyclerView, with a title
 * row before each section. A section header's position is an offset into the joined rows of the
 * child adapters (without headers). Changes notified by a child adapter redraw the whole list.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ProjectSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER_TYPE = 0;

    public final Context context;
    public final int headerLayout;
    public final int headerTextId;
    public final RecyclerView.Adapter[] adapters;
    // Empty until setSections is called, so the list starts with child rows only.
    public Section[] sections = new Section[0];
    /** Child (adapter index, view type) pairs; a row's view type is its index here plus one. */
    private final List<int[]> childTypes = new ArrayList<>();

    public ProjectSectionAdapter(Context context, int headerLayout, int headerTextId, RecyclerView.Adapter... adapters) {
        this.context = context;
        this.headerLayout = headerLayout;
        this.headerTextId = headerTextId;
        this.adapters = adapters;
        // A change in any child shifts the positions of every header after it, so each kind of
        // notification redraws the whole list instead of being translated to list positions.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };
        for (RecyclerView.Adapter adapter : adapters) {
            adapter.registerAdapterDataObserver(observer);
        }
    }

    public void setSections(Section[] sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    /** The header shown at this list position, or null for a child row. */
    private Section headerAt(int position) {
        for (int i = 0; i < sections.length; i++) {
            // Each header takes one list slot, so section i's header comes i slots after its child
            // offset; sections at offsets 0 and 2 put headers at positions 0 and 3.
            if (sections[i].firstPosition + i == position) {
                return sections[i];
            }
        }
        return null;
    }

    /** The adapter index and its own position for the child row at this list position. */
    private int[] childAt(int position) {
        // Every header before this position is subtracted; with headers at 0 and 3, position 4
        // becomes child row 2, which with adapters of 2 and 3 rows is row 0 of the second adapter.
        int childPosition = position;
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].firstPosition + i < position) {
                childPosition--;
            }
        }
        for (int i = 0; i < adapters.length; i++) {
            int count = adapters[i].getItemCount();
            if (childPosition < count) {
                return new int[]{i, childPosition};
            }
            childPosition -= count;
        }
        // Reached only for a position past the last row.
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @Override
    public int getItemCount() {
        // One row per section header plus every child row.
        int count = sections.length;
        for (RecyclerView.Adapter adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerAt(position) != null) {
            return HEADER_TYPE;
        }
        int[] child = childAt(position);
        // A child row's type is keyed by its adapter and the type that adapter reports, since two
        // adapters may use the same number.
        int[] type = {child[0], adapters[child[0]].getItemViewType(child[1])};
        for (int i = 0; i < childTypes.size(); i++) {
            if (childTypes.get(i)[0] == type[0] && childTypes.get(i)[1] == type[1]) {
                return i + 1;
            }
        }
        // A pair seen for the first time gets the next number. The list is never cleared, so a
        // number always maps to the same pair in onCreateViewHolder.
        childTypes.add(type);
        return childTypes.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER_TYPE) {
            View view = LayoutInflater.from(context).inflate(headerLayout, parent, false);
            return new HeaderViewHolder(view, view.findViewById(headerTextId));
        }
        // RecyclerView asks getItemViewType for a position before creating its holder, so this
        // number is already in childTypes.
        int[] type = childTypes.get(viewType - 1);
        return adapters[type[0]].onCreateViewHolder(parent, type[1]);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Section header = headerAt(position);
        if (header != null) {
            ((HeaderViewHolder) holder).title.setText(header.title);
        } else {
            int[] child = childAt(position);
            // The holder was created by this same adapter for this type, so the child binds its
            // own holder at its own position.
            adapters[child[0]].onBindViewHolder(holder, child[1]);
        }
    }

    public static class Section {
        /**
         * Offset of the section's first row among the child rows, not counting headers.
         */
        public final int firstPosition;
        public final String title;

        public Section(int firstPosition, String title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public HeaderViewHolder(View itemView, TextView title) {
            super(itemView);
            this.title = title;
        }
    }
}
