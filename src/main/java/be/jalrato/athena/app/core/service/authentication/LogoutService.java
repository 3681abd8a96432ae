/*
 * Declares a Retrofit POST to the logout path that sends the given string as the Cookie header.
 */
package be.jalrato.athena.app.core.service.authentication;

import io.reactivex.Single;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LogoutService {
  @POST("logout")
  Single<Result<String>> requestLogout(@Header("Cookie") String libEbrary);
}
