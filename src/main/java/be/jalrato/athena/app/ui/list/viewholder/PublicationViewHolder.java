/*
 * Shows the parts that every publication cell has in common and turns user gestures into
 * controller calls. render loads the cover, shows the lock and download marks and decides whether
 * a tap opens the item. A tap calls open, while a long press or showMenu pops up a menu whose
 * choices call open or detail. Each of these acts on the holder's current item, read at the moment
 * of the gesture.
 */
package be.jalrato.athena.app.ui.list.viewholder;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import be.jalrato.athena.R;
import be.jalrato.athena.app.core.controller.interfaces.IPublicationController;
import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.app.ui.misc.GlideApp;
import be.jalrato.athena.framework.ui.list.viewholder.BaseViewHolder;

import butterknife.BindView;

public class PublicationViewHolder extends BaseViewHolder<Publication> implements View.OnClickListener,
        View.OnLongClickListener {

    @BindView(R.id.imageview_cover)
    protected ImageView cover;

    @BindView(R.id.imageview_download)
    protected ImageView download;

    @BindView(R.id.imageview_lock)
    protected ImageView lock;

    protected IPublicationController controller;

    public PublicationViewHolder(View view, IPublicationController controller) {
        super(view);
        this.controller = controller;
        // The long-press listener is set once here, while the tap listener is set or removed on
        // each render.
        view.setOnLongClickListener(this);
    }

    @Override
    protected void render(Publication item) {
        // The placeholder image shows until the cover has loaded.
        GlideApp
                .with(itemView)
                .load(item.getCover())
                .placeholder(R.drawable.samplebook)
                .into(this.cover);
        // Both branches set the listener and the lock visibility because a recycled holder still
        // carries the state of its previous item; an expired item shows the lock and ignores taps.
        if (item.isExpired()) {
            itemView.setOnClickListener(null);
            this.lock.setVisibility(View.VISIBLE);
        } else {
            itemView.setOnClickListener(this);
            this.lock.setVisibility(View.GONE);
        }
        boolean unavailable = item.is(Publication.UNAVAILABLE);
        this.download.setVisibility(unavailable ? View.VISIBLE : View.GONE);
    }

    protected void showMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view, Gravity.START);
        popupMenu.getMenuInflater().inflate(R.menu.menu_book_options, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_option_open:
                    this.controller.open(this.item);
                    break;
                case R.id.menu_option_detail:
                    this.controller.detail(this.item);
                    break;
            }
            // Every menu choice counts as handled, including ids not matched above.
            return true;
        });
        popupMenu.show();
    }

    @Override
    public void onClick(View view) {
        this.controller.open(this.item);
    }

    @Override
    public boolean onLongClick(View view) {
        showMenu(view);
        // Returning true consumes the long press, so it is not also treated as a tap.
        return true;
    }

}
