package be.jalrato.athena.app.core.service.authentication;

import be.jalrato.athena.app.core.model.Tokens;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Both methods post to the same path. Only the params map tells a code exchange from a refresh.
 */
public interface AuthService {
  /**
   * <strong>POST:</strong> access_token <strong>Code:</strong> request OAuth2.0
   * tokens from remote server.
   *
   * @param params the request tokens params.
   * @return a Single<Tokens> object.
   */
  @POST("access_token")
  @FormUrlEncoded
  Single<Tokens> requestTokens(@FieldMap Map<String, String> params);

  /**
   * The fields come from Auth.tokensRefreshParams.
   */
  @POST("access_token")
  @FormUrlEncoded
  Single<Tokens> refreshTokens(@FieldMap Map<String, String> params);
}
