/*
 * Fills a PublicationViewHolder's cover, lock and download image fields from its row view, and
 * clears them in unbind, which throws if the bindings were already cleared.
 */
package be.jalrato.athena.app.ui.list.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import be.jalrato.athena.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PublicationViewHolder_ViewBinding implements Unbinder {
  private PublicationViewHolder target;

  /**
   * Subclass bindings call this constructor first, so these three fields are set before the
   * subclass fields.
   */
  @UiThread
  public PublicationViewHolder_ViewBinding(PublicationViewHolder target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.imageview_cover, "field 'cover'", ImageView.class);
    target.lock = Utils.findRequiredViewAsType(source, R.id.imageview_lock, "field 'lock'", ImageView.class);
    target.download = Utils.findRequiredViewAsType(source, R.id.imageview_download, "field 'download'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PublicationViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.lock = null;
    target.download = null;
  }
}
