/*
 * Connects a TopicalScreenDialogFragment to its layout: the constructor looks up the web view and
 * the dismiss button in the given root view, stores them in the fragment's fields and sends
 * debounced button clicks to onDismiss, and unbind undoes all of this.
 */
package be.jalrato.athena.app.ui.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import be.jalrato.athena.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TopicalScreenDialogFragment_ViewBinding implements Unbinder {
  private TopicalScreenDialogFragment target;

  /**
   * Kept so unbind can still reach the button to detach its listener after the fragment's field
   * has been cleared.
   */
  private View dismissButtonView;

  @UiThread
  public TopicalScreenDialogFragment_ViewBinding(final TopicalScreenDialogFragment target,
      View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.dismiss_button, "field 'dismissButton' and method 'onDismiss'");
    target.dismissButton = Utils.castView(view, R.id.dismiss_button, "field 'dismissButton'", Button.class);
    dismissButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDismiss();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicalScreenDialogFragment target = this.target;
    // A second unbind call fails here, since the target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.dismissButton = null;

    dismissButtonView.setOnClickListener(null);
    dismissButtonView = null;
  }
}
