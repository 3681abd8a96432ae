package be.jalrato.athena.app.ui.activity;

import androidx.annotation.Nullable;

import be.jalrato.athena.app.ui.activity.topical.TopicalActivity;
import be.jalrato.athena.app.ui.fragment.WelcomeFragment;
import be.jalrato.athena.framework.ui.fragment.BaseFragment;

/**
 * Activity which acts as a container for the {@link WelcomeFragment}.
 */
public class WelcomeActivity extends TopicalActivity {
  @Nullable
  @Override
  protected Class<? extends BaseFragment> getInitialFragment() {
    return WelcomeFragment.class;
  }
}
