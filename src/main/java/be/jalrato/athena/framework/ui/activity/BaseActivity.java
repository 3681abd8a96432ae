/*
 * Gives every screen one creation order. The layout from getLayoutResource is set first, because
 * the initial fragment is added into R.id.fragment_container, which must already exist in that
 * layout.
 */
package be.jalrato.athena.framework.ui.activity;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import be.jalrato.athena.R;
import be.jalrato.athena.framework.ui.fragment.BaseFragment;

/**
 * Shows its layout, adds the initial fragment on first creation only, then calls the onCreate()
 * hook.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        setContentView(getLayoutResource());

        Class<? extends BaseFragment> fragment = getInitialFragment();
        // A non-null savedState means the fragment manager restores the earlier fragment itself,
        // so adding it again would stack a second copy.
        if (savedState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction()
                                       .add(R.id.fragment_container, fragment, null)
                                       .commit();
        }
        // The hook runs after the commit is queued, but commit is asynchronous, so the fragment
        // may not be attached yet.
        onCreate();
    }

    protected void onCreate() {}

    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.activity_base;
    }

    @Nullable
    protected Class<? extends BaseFragment> getInitialFragment() {
        return null;
    }

    public void goBack() {
        finish();
    }
}
