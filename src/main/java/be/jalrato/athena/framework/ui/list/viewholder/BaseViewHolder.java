package be.jalrato.athena.framework.ui.list.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * Binds its views with ButterKnife once, then renders each item it is given.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    protected T item;

    public BaseViewHolder(@NonNull View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void bind(T item) {
        this.item = item;
        render(item);
    }

    protected abstract void render(T item);
}
