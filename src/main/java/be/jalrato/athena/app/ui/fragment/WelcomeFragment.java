/*
 * Shows the welcome screen and acts as the view side of a WelcomeController. The controller is
 * created by createController, started once the view exists and advanced by the continue button.
 * It calls back into the render methods to show content, dialogs, the login page or the main
 * screen. Dialogs opened by those callbacks are kept in two fields so that onDestroyView can close
 * them together with the view.
 */
package be.jalrato.athena.app.ui.fragment;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.text.HtmlCompat;

import be.jalrato.athena.R;
import be.jalrato.athena.app.core.controller.WelcomeController;
import be.jalrato.athena.app.ui.activity.MainActivity;
import be.jalrato.athena.app.ui.dialogs.Dialogs;
import be.jalrato.athena.framework.core.general.Action;
import be.jalrato.athena.framework.ui.fragment.BaseFragment;

import butterknife.BindView;
import butterknife.OnClick;

public class WelcomeFragment extends BaseFragment<WelcomeController> implements WelcomeController.UIHandler {

    @BindView(R.id.textview_content)
    TextView content;

    private AlertDialog errorDialog;

    private AlertDialog messageDialog;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started only after super.onViewCreated, so any render callbacks it triggers find the
        // view already created.
        controller.initialize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the dialogs here keeps them from outliving the view, and nulling the fields then
        // drops the references to them.
        Dialogs.dismiss(errorDialog, messageDialog);
        errorDialog = null;
        messageDialog = null;
    }

    @NonNull
    @Override
    protected WelcomeController createController() {
        return new WelcomeController(this);
    }

    @OnClick(R.id.btn_continue)
    protected void performContinue() {
        controller.next();
    }

    @Override
    public void renderMain() {
        launch(MainActivity.class, true);
    }

    @Override
    public void renderContent() {
        // The string resource is parsed as HTML in legacy mode, and the link movement method makes
        // any links in it respond to taps.
        this.content.setText(HtmlCompat.fromHtml(getString(R.string.welcome_content), HtmlCompat.FROM_HTML_MODE_LEGACY));
        this.content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void renderLoading(boolean loading) {

    }

    @Override
    public void renderFirstTime(Action action) {
        this.messageDialog = Dialogs.message(getContext(), R.string.welcome_popup_title, R.string.welcome_popup_text, action);
        messageDialog.show();
    }

    @Override
    public void renderError(int error) {
        // A code of 0 means there is nothing to report, so no dialog opens.
        if (error != 0) {
            this.errorDialog = Dialogs.error(getContext(), R.string.label_error, error);
            errorDialog.show();
        }
    }

    @Override
    public void renderLogin(@NonNull Uri loginUri) {
        try {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(getContext(), loginUri);
        } catch (ActivityNotFoundException e) {
            errorDialog = Dialogs.error(getContext(), R.string.error_login_no_activity_title, R.string.error_login_no_activity_message);
            errorDialog.show();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_welcome;
    }
}
