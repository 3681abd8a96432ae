/*
 * Extends the base publication binding with the list row's title, author, availability and
 * overflow views. The base constructor binds cover, lock and download first, and unbind clears
 * this class's fields before handing over to the base unbind.
 */
package be.jalrato.athena.app.ui.list.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import be.jalrato.athena.R;

import butterknife.internal.Utils;

public class PublicationListViewHolder_ViewBinding extends PublicationViewHolder_ViewBinding {
  /**
   * Separate from the base class's private target, so each level checks and clears its own
   * reference.
   */
  private PublicationListViewHolder target;

  @UiThread
  public PublicationListViewHolder_ViewBinding(PublicationListViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'title'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, R.id.textview_author, "field 'author'", TextView.class);
    target.availability = Utils.findRequiredViewAsType(source, R.id.textview_availability, "field 'availability'", TextView.class);
    target.overflowMenu = Utils.findRequiredViewAsType(source, R.id.imageview_overflow, "field 'overflowMenu'", ImageView.class);
  }

  @Override
  public void unbind() {
    PublicationListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.author = null;
    target.availability = null;
    target.overflowMenu = null;

    // Called last, as the base method requires, and it runs its own already-cleared check.
    super.unbind();
  }
}
