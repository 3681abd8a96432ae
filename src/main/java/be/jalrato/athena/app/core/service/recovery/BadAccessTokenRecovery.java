/*
 * Recovers from HTTP 401 failures by refreshing the user's OAuth tokens and storing them. accept
 * picks out Retrofit HttpExceptions with code 401. publisher requests new tokens through
 * ServiceManager, writes them onto the User and persists that user via DatabaseManager.
 */
package be.jalrato.athena.app.core.service.recovery;

import android.util.Log;

import androidx.annotation.NonNull;

import be.jalrato.athena.app.core.model.User;
import be.jalrato.athena.app.core.rx.Retry;
import be.jalrato.athena.app.core.service.ServiceManager;
import be.jalrato.athena.framework.core.database.DatabaseManager;

import org.reactivestreams.Publisher;

import retrofit2.HttpException;

public class BadAccessTokenRecovery extends Retry.Recovery {
  public static final int ERROR_CODE = 401;

  private static final String TAG = BadAccessTokenRecovery.class.getSimpleName();
  private User user;

  /**
   * Passes a count of 1 to the base Recovery.
   */
  public BadAccessTokenRecovery(@NonNull User user) {
    this(1, user);
  }

  public BadAccessTokenRecovery(int count, User user) {
    super(count);
    this.user = user;
  }

  @Override
  protected boolean accept(@NonNull Throwable throwable) {
    return throwable instanceof HttpException && ((HttpException) throwable).code() == ERROR_CODE;
  }

  @Override
  protected Publisher<?> publisher() {
    return ServiceManager.getInstance()
        .refreshTokens(user)
        .doOnSuccess(tokens -> {
          // The tokens go onto the same User instance given to the constructor, and that object is
          // then written to the database.
          user.setTokens(tokens);

          DatabaseManager.getInstance().update(user);
          Log.d(TAG, "tokens refreshed");
        })
        .toFlowable();
  }
}
