/*
 * Entry screen that hands the startup decision to SplashController and opens the welcome or main
 * screen when the controller calls back through UIHandler. The controller is created, observed and
 * initialized only on a fresh start, not after recreation from saved state.
 */
package be.jalrato.athena.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import be.jalrato.athena.app.core.controller.SplashController;
import be.jalrato.athena.framework.ui.activity.BaseActivity;

public class SplashActivity
    extends AppCompatActivity
    implements SplashController.UIHandler {

  @Override
  protected void onCreate(@Nullable Bundle savedState) {
    super.onCreate(savedState);
    if (savedState == null) {
      SplashController controller = new SplashController(this);
      getLifecycle().addObserver(controller);
      controller.initialize();
    }
  }

  private void start(Class<? extends BaseActivity> activity) {
    Intent intent = new Intent(this, activity);
    // The target opens in a new task cleared to the top. finish() removes the splash, so Back
    // cannot return to it.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  @Override
  public void renderWelcome() {
    start(WelcomeActivity.class);
  }

  @Override
  public void renderMain() {
    start(MainActivity.class);
  }
}
