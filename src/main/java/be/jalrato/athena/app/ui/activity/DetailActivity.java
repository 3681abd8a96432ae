package be.jalrato.athena.app.ui.activity;

import be.jalrato.athena.app.ui.activity.topical.TopicalActivity;
import be.jalrato.athena.app.ui.fragment.DetailFragment;
import be.jalrato.athena.framework.ui.fragment.BaseFragment;

/**
 * Activity which acts as a container for the {@link DetailFragment}.
 */
public class DetailActivity extends TopicalActivity {
  /**
   * Always returns DetailFragment as the fragment this activity starts with.
   */
  @Override
  protected Class<? extends BaseFragment> getInitialFragment() {
    return DetailFragment.class;
  }
}
