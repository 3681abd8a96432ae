/*
 * Builds a TopicalScreenController when created, ties it to the dialog's lifecycle, binds the
 * layout's views with ButterKnife and initializes the controller once the view exists. The
 * controller answers through renderUrl, which loads the page into the web view.
 */
package be.jalrato.athena.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import be.jalrato.athena.R;
import be.jalrato.athena.app.core.controller.TopicalScreenController;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Shows the topic's page. It closes by its button, or by the controller's timer through the
 * TopicalActivity under it.
 */
public class TopicalScreenDialogFragment extends DialogFragment implements TopicalScreenController.UIHandler {

    WebView webView;

    Button dismissButton;

    private TopicalScreenController controller;
    private Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that it exists, and observes the lifecycle, before any view
        // callback runs.
        controller = new TopicalScreenController(this);
        getLifecycle().addObserver(controller);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_topical_screen, container, false);
        // The returned Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialized only after binding in onCreateView, so renderUrl can reach the web view.
        controller.initialize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields when the view goes away.
        unbinder.unbind();
    }

    @Override
    public void renderUrl(@NonNull String url) {
        webView.loadUrl(url);
    }

    void onDismiss() {
        dismiss();
    }
}
