/*
 * Renders a publication in grid form: the shared rendering runs first, and then the cover image
 * gets the title as its content description, which screen readers announce for the cover.
 */
package be.jalrato.athena.app.ui.list.viewholder;

import android.view.View;

import be.jalrato.athena.app.core.controller.interfaces.IPublicationController;
import be.jalrato.athena.app.core.model.Publication;

public class PublicationGridViewHolder extends PublicationViewHolder {

    public PublicationGridViewHolder(View view, IPublicationController controller) {
        super(view, controller);
    }

    @Override
    protected void render(Publication item) {
        super.render(item);
        this.cover.setContentDescription(item.getTitle());
    }

}
