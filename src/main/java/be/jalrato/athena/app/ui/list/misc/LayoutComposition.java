/*
 * Pairs an adapter with a layout manager so that a RecyclerView can be switched to that
 * arrangement and its items in a single call, and passes item updates on to the adapter.
 */
package be.jalrato.athena.app.ui.list.misc;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.athena.framework.ui.list.ListUpdate;
import be.jalrato.athena.framework.ui.list.adapter.BaseAdapter;

import java.util.List;

public class LayoutComposition<T> {

    private final BaseAdapter<T, ?> adapter;
    private final LinearLayoutManager layoutManager;

    public LayoutComposition(BaseAdapter<T, ?> adapter, LinearLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    public void apply(RecyclerView recyclerView, List<T> items) {
        this.adapter.setItems(items);
        recyclerView.setAdapter(this.adapter);
        recyclerView.setLayoutManager(this.layoutManager);
        // Reads the first fully visible position from this layout manager as it stands when apply
        // runs, then scrolls the view to that position.
        recyclerView.scrollToPosition(this.layoutManager.findFirstCompletelyVisibleItemPosition());
    }

    public void notifyItemUpdate(ListUpdate events) {
        adapter.notifyItemUpdate(events);
    }

}
