/*
 * Binds InfoItems to RecyclerView rows. Each row shows the label as its title, the name and vendor
 * on two lines, and the icon, with an even or odd background chosen by position. A tap on a row
 * passes its item to the listener. Rows are read through getItems and getItem, which use
 * filteredItems when it is set and the full items list otherwise. The colour fields stay 0 until
 * setColors is called.
 */
package ru.cylenex.deviceinfohw.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.cylenex.sensortest.R;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoViewHolder> {

    private final BaseListFragment.ItemListener listener;
    private int evenColor;
    private int oddColor;
    /**
     * filteredItems takes precedence over this list whenever it is non-null.
     */
    private List<InfoItems.InfoItem> items;
    private List<InfoItems.InfoItem> filteredItems;
    private boolean showIcons;

    public InfoAdapter(List<InfoItems.InfoItem> items, BaseListFragment.ItemListener listener, boolean showIcons) {
        this.items = items;
        this.listener = listener;
        this.showIcons = showIcons;
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    public void setColors(int evenColor, int oddColor) {
        this.evenColor = evenColor;
        this.oddColor = oddColor;
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int position) {
        // The item is stored on the holder so the click handler reads the item bound to this
        // holder when the tap happens.
        holder.item = getItem(position);
        holder.titleView.setText(holder.item.label);
        // Concatenation turns a null name or vendor into the word null, so a missing vendor shows
        // a second line reading null.
        holder.contentView.setText(holder.item.name + "\n" + holder.item.vendor);
        holder.iconView.setImageDrawable(holder.item.icon);

        // showIcons is fixed at construction, so this applies to every row the adapter binds.
        if (!showIcons) holder.iconView.setVisibility(View.GONE);

        // Positions 0, 2 and 4 get evenColor and 1, 3 and 5 get oddColor, which gives alternating
        // stripes.
        if (position % 2 == 0) { holder.rowLayout.setBackgroundResource(evenColor); }
        else { holder.rowLayout.setBackgroundResource(oddColor); }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the tap do nothing.
                if (null != listener) {
                    listener.onItemClick(holder.item);
                }
            }
        });
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.icon_fragment_item, parent, false);
        return new InfoViewHolder(view);
    }

    List<InfoItems.InfoItem> getItems() {
        return filteredItems != null? filteredItems : items;
    }

    InfoItems.InfoItem getItem(int position) {
        return (filteredItems != null? filteredItems : items).get(position);
    }

    public class InfoViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout rowLayout;
        public final TextView titleView;
        public final TextView contentView;
        public final ImageView iconView;
        public final View itemView;
        public InfoItems.InfoItem item;

        /**
         * Looks each view up once per holder so binding does not search the tree again; the ids
         * must exist in icon_fragment_item.
         */
        public InfoViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = view.findViewById(R.id.id);
            contentView = view.findViewById(R.id.content);
            rowLayout = view.findViewById(R.id.layout);
            iconView = view.findViewById(R.id.imageView);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + contentView.getText() + "'";
        }
    }

}
