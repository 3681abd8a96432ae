/*
 * Keeps the caller's list by reference and binds each row through BaseViewHolder.bind. Creating
 * view holders is left to subclasses.
 */
package be.jalrato.athena.framework.ui.list.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.athena.framework.ui.list.ListUpdate;
import be.jalrato.athena.framework.ui.list.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of items, each bound to a view holder of its own type.
 */
public abstract class BaseAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {

    private List<T> items = new ArrayList<>();

    public void setItems(@NonNull List<T> items) {
        // The list is not copied, so later changes to the caller's list appear only after the next
        // notify.
        this.items = items;
        notifyDataSetChanged();
    }

    public void notifyItemUpdate(@NonNull ListUpdate update) {
        // Redraws one row only, so the position must lie inside the current list.
        notifyItemChanged(update.position);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
