/*
 * Binds PublicationsFragment's list view and loading bar from the layout, the fields its render
 * methods write to, and clears both on unbind. A lookup throws when its id is missing or the view
 * has another type, and unbinding twice throws.
 */
package be.jalrato.athena.app.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.athena.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the bookshelf's list and loading indicator, as ButterKnife's processor would.
 */
public class PublicationsFragment_ViewBinding implements Unbinder {
  private PublicationsFragment target;

  @UiThread
  public PublicationsFragment_ViewBinding(PublicationsFragment target, View source) {
    this.target = target;

    target.publicationsView = Utils.findRequiredViewAsType(source, R.id.recyclerview_publications, "field 'publicationsView'", RecyclerView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.progressbar_loading, "field 'loadingView'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PublicationsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first is what lets a second unbind be detected above.
    this.target = null;

    target.publicationsView = null;
    target.loadingView = null;
  }
}
