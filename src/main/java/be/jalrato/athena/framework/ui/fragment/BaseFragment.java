/*
 * Ties a controller to a fragment's lifecycle and binds ButterKnife views on each view creation.
 * The controller is made once in onCreate, before any view exists. View bindings live only from
 * onCreateView to onDestroyView, so one fragment can hold several views in turn.
 */
package be.jalrato.athena.framework.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import be.jalrato.athena.framework.core.controller.BaseController;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Creates its controller and adds it to its lifecycle, inflates its layout and binds it with
 * ButterKnife until the view is destroyed.
 */
public abstract class BaseFragment<C extends BaseController> extends Fragment {

    protected C controller;

    private Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, so view code can already use the controller. Registering it
        // as an observer lets it follow the fragment's lifecycle events without further calls from
        // subclasses.
        controller = createController();
        getLifecycle().addObserver(controller);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views, because the fragment can outlive its view, for example on the
        // back stack.
        unbinder.unbind();
    }

    @NonNull
    protected abstract C createController();

    @LayoutRes
    protected abstract int getLayoutResource();

    /**
     * Opens the activity; with finish the current screen closes.
     */
    protected void launch(Class<? extends Activity> activity, boolean finish) {
        startActivity(new Intent(getContext(), activity));
        if (finish) {
            // requireActivity throws if the fragment is no longer attached, so finish only runs
            // while an activity is present.
            requireActivity().finish();
        }
    }
}
