/*
 * Shows publications in the grid_publication layout and builds each cell's holder as a
 * PublicationGridViewHolder that gets the controller passed to the constructor.
 */
package be.jalrato.athena.app.ui.list.adapter;

import android.view.View;

import be.jalrato.athena.R;
import be.jalrato.athena.app.core.controller.interfaces.IPublicationController;
import be.jalrato.athena.app.ui.list.viewholder.PublicationGridViewHolder;
import be.jalrato.athena.app.ui.list.viewholder.PublicationViewHolder;

public class PublicationGridAdapter extends PublicationAdapter {

    /**
     * Handed to every view holder this adapter creates, so taps and menu choices in any cell reach
     * the same controller.
     */
    private IPublicationController controller;

    public PublicationGridAdapter(IPublicationController controller) {
        this.controller = controller;
    }

    @Override
    protected PublicationViewHolder createViewHolder(View view) {
        return new PublicationGridViewHolder(view, this.controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.grid_publication;
    }

}
