/*
 * Narrows SimpleAdapter to Publication items shown through PublicationViewHolder, giving the
 * publication adapters a common type.
 */
package be.jalrato.athena.app.ui.list.adapter;

import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.app.ui.list.viewholder.PublicationViewHolder;
import be.jalrato.athena.framework.ui.list.adapter.SimpleAdapter;

public abstract class PublicationAdapter extends SimpleAdapter<Publication, PublicationViewHolder> {

}
