package be.jalrato.athena.framework.ui.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import be.jalrato.athena.framework.ui.list.viewholder.BaseViewHolder;

/**
 * An adapter whose rows all inflate one layout.
 */
public abstract class SimpleAdapter<T, VH extends BaseViewHolder<T>> extends BaseAdapter<T, VH> {

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because RecyclerView adds the row itself.
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutResource(), parent, false));
    }

    protected abstract VH createViewHolder(View view);

    @LayoutRes
    protected abstract int getLayoutResource();
}
