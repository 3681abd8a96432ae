/*
 * Shows publications in the list_publication layout and builds each row's holder as a
 * PublicationListViewHolder that gets the controller passed to the constructor.
 */
package be.jalrato.athena.app.ui.list.adapter;

import android.view.View;

import be.jalrato.athena.R;
import be.jalrato.athena.app.core.controller.interfaces.IPublicationController;
import be.jalrato.athena.app.ui.list.viewholder.PublicationListViewHolder;
import be.jalrato.athena.app.ui.list.viewholder.PublicationViewHolder;

public class PublicationListAdapter extends PublicationAdapter {

    /**
     * Shared by all holders this adapter creates, so open and detail requests from every row go to
     * this one controller.
     */
    private IPublicationController controller;

    public PublicationListAdapter(IPublicationController controller) {
        this.controller = controller;
    }

    @Override
    protected PublicationViewHolder createViewHolder(View view) {
        return new PublicationListViewHolder(view, this.controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.list_publication;
    }

}
