package be.jalrato.athena.app.ui.activity;

import be.jalrato.athena.app.ui.activity.topical.TopicalActivity;
import be.jalrato.athena.app.ui.fragment.PublicationsFragment;
import be.jalrato.athena.framework.ui.fragment.BaseFragment;

/**
 * Activity which acts as a container for the bookshelf, {@link PublicationsFragment}.
 */
public class MainActivity extends TopicalActivity {
  @Override
  protected Class<? extends BaseFragment> getInitialFragment() {
    return PublicationsFragment.class;
  }
}
