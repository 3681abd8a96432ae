/*
 * Binds HelpFragment's single text view from the layout and clears it on unbind. A missing or
 * mistyped view throws at bind time, and a second unbind throws too.
 */
package be.jalrato.athena.app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import be.jalrato.athena.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the help text, as ButterKnife's processor would.
 */
public class HelpFragment_ViewBinding implements Unbinder {
  private HelpFragment target;

  @UiThread
  public HelpFragment_ViewBinding(HelpFragment target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.textview_content, "field 'content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target marks the binding as cleared, so a repeated unbind is caught above.
    this.target = null;

    target.content = null;
  }
}
