/*
 * Connects a WelcomeFragment to its layout: the constructor stores the content text view in the
 * fragment and sends debounced clicks on the continue button to performContinue, while unbind
 * clears the field and the listener and throws if it is called a second time.
 */
package be.jalrato.athena.app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import be.jalrato.athena.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WelcomeFragment_ViewBinding implements Unbinder {
  private WelcomeFragment target;

  /**
   * The continue button has no field in the fragment, so this reference is the only way unbind can
   * reach it to remove the listener.
   */
  private View continueButtonView;

  @UiThread
  public WelcomeFragment_ViewBinding(final WelcomeFragment target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.textview_content, "field 'content'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_continue, "method 'performContinue'");
    continueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.performContinue();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;

    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
  }
}
