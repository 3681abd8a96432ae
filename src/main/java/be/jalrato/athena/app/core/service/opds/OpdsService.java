package be.jalrato.athena.app.core.service.opds;

import be.jalrato.athena.app.core.model.Feed;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * OPDS service for performing all OPDS related requests.
 */
public interface OpdsService {
    /**
     * Both tokens go as separate headers. Retrofit leaves out a header whose value is null.
     */
    @GET("bookshelf")
    Single<Feed> requestFeed(@Header("x-auth-token") String accessToken, @Header("Authorization") String authorization);
}
