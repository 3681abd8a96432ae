/*
 * Shows or dismisses the topic dialog when asked by a TopicalController that the activity creates
 * at startup and ties to its own lifecycle. The dialog is found again by a fixed fragment tag, so
 * a hide request can reach the dialog that a show request put up.
 */
package be.jalrato.athena.app.ui.activity.topical;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import be.jalrato.athena.app.core.controller.topical.TopicalController;
import be.jalrato.athena.app.ui.fragment.TopicalScreenDialogFragment;
import be.jalrato.athena.framework.ui.activity.BaseActivity;

/**
 * A screen over which the topic dialog opens whenever the topics poll finds one to show.
 */
public abstract class TopicalActivity extends BaseActivity implements TopicalController.UIHandler {

    /**
     * The tag is used both to show the dialog and to look it up again for dismissal.
     */
    private static final String TOPIC_SCREEN = "topic_screen";

    @Override
    protected void onCreate() {
        TopicalController controller = new TopicalController(this);
        getLifecycle().addObserver(controller);
        controller.initialize();
    }

    @Override
    public void renderTopicScreen(boolean visible) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment shown = (DialogFragment) fragmentManager.findFragmentByTag(TOPIC_SCREEN);
        if (visible) {
            new TopicalScreenDialogFragment().show(fragmentManager, TOPIC_SCREEN);
        } else if (shown != null) {
            shown.dismiss();
        }
    }
}
