/*
 * A list fragment that shows InfoItems in a RecyclerView with alternating row backgrounds and
 * reports taps to its host activity. onAttach requires the context to implement ItemListener and
 * keeps it. onCreateView inflates the list layout, and setupList then asks provideItems for rows
 * and builds an InfoAdapter with that listener and the icon flag. It also resolves the two row
 * colours from the theme. Subclasses override provideItems, which here returns an empty list.
 * Auto-refresh is turned off in the constructor.
 */
package ru.cylenex.deviceinfohw.list;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import d.util.logging.DebugLog;
import d.util.refresh.AutoRefreshFragment;
import ru.cylenex.deviceinfohw.list.InfoItems.InfoItem;
import ru.cylenex.sensortest.R;

public class BaseListFragment extends AutoRefreshFragment {
    private static final String TAG = BaseListFragment.class.getSimpleName();

    private boolean showIcons = true;
    private ItemListener listener;
    private InfoAdapter adapter;

    // Mandatory constructor for instantiating the fragment
    public BaseListFragment() {
        // Turned off here so AutoRefreshFragment.onResume does not start its timer for this list.
        setAutoRefresh(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity taken in onAttach.
        listener = null;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.icon_fragment_item_list, container, false);
        setupList(view);
        return view;
    }

    @Override
    public void onAttach(Context context) { // attach to an activity
        super.onAttach(context);
        // onAttach runs before onCreateView, so the listener is already set when setupList passes
        // it to the adapter.
        if (context instanceof ItemListener) listener = (ItemListener) context;
        else throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
    }

    public void setupList(View view) {
        // Only a RecyclerView root is set up; any other view is returned without an adapter.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            List<InfoItems.InfoItem> items = provideItems();
            adapter = new InfoAdapter(items, listener, showIcons);

            int colorEven = 0;
            int colorOdd = 0;

            // detect colors by resources
            {
                TypedValue outValue = new TypedValue();
                // resourceId is 0 when the attribute does not resolve to a resource reference,
                // which selects the fallback colour below.
                context.getTheme().resolveAttribute(R.attr.colorBackground11, outValue, true);
                colorEven = outValue.resourceId;
                if (colorEven == 0) colorEven = R.color.colorBackground1; // fallback
            }

            {
                TypedValue outValue = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.colorBackground12, outValue, true);
                colorOdd = outValue.resourceId;
                if (colorOdd == 0) colorOdd = R.color.colorBackground2; // fallback
            }

            // Both values are resource ids, which the adapter applies with setBackgroundResource.
            adapter.setColors(colorEven, colorOdd);

            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public List<InfoItem> provideItems() {
        DebugLog.debug(TAG, "provideDataItemList");
        return new ArrayList<>();
    }

    /**
     * Takes effect only if called before setupList, since the flag is copied into the adapter
     * there.
     */
    public void hideIcons() {
        showIcons = false;
    }

    public interface ItemListener {
        void onItemClick(InfoItem item);
    }

}
