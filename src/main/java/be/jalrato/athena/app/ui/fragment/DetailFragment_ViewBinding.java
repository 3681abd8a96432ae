/*
 * Connects DetailFragment's six view fields to views in the inflated layout and clears them again
 * on unbind. Each lookup throws when its id is missing or the view has another type. unbind may
 * run only once, since a second call finds the target gone and throws.
 */
package be.jalrato.athena.app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import be.jalrato.athena.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the detail views, as ButterKnife's processor would.
 */
public class DetailFragment_ViewBinding implements Unbinder {
  private DetailFragment target;

  @UiThread
  public DetailFragment_ViewBinding(DetailFragment target, View source) {
    this.target = target;

    // The string names the field in the error raised when the view is missing or of the wrong
    // type.
    target.cover = Utils.findRequiredViewAsType(source, R.id.imageview_cover, "field 'cover'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'title'", TextView.class);
    target.authors = Utils.findRequiredViewAsType(source, R.id.textview_author, "field 'authors'", TextView.class);
    target.published = Utils.findRequiredViewAsType(source, R.id.textview_published, "field 'published'", TextView.class);
    target.availability = Utils.findRequiredViewAsType(source, R.id.textview_availability, "field 'availability'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.textview_description, "field 'description'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any later unbind call hits the check above.
    this.target = null;

    target.cover = null;
    target.title = null;
    target.authors = null;
    target.published = null;
    target.availability = null;
    target.description = null;
  }
}
