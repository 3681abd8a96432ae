/*
 * Help screen whose HelpController is initialized once the view exists and answers through
 * renderContent, which fills the bound text view from a string resource.
 */
package be.jalrato.athena.app.ui.fragment;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import be.jalrato.athena.R;
import be.jalrato.athena.app.core.controller.HelpController;
import be.jalrato.athena.framework.ui.fragment.BaseFragment;

import butterknife.BindView;

/**
 * Help screen; the help text is HTML with tappable links.
 */
public class HelpFragment extends BaseFragment<HelpController> implements HelpController.UIHandler {

    @BindView(R.id.textview_content)
    TextView content;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initializing after the view is created lets renderContent reach the bound text view.
        controller.initialize();
    }

    @NonNull
    @Override
    protected HelpController createController() {
        return new HelpController(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_help;
    }

    @Override
    public void renderContent() {
        // Legacy mode separates block elements such as paragraphs with blank lines.
        content.setText(HtmlCompat.fromHtml(getString(R.string.help_content), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Without this movement method the links are drawn, but tapping them does nothing.
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
