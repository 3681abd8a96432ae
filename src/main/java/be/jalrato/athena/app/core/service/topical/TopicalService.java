package be.jalrato.athena.app.core.service.topical;

import be.jalrato.athena.app.core.model.Topical;

import io.reactivex.Single;

import retrofit2.http.GET;

/**
 * Fetches the topical status list. The Single emits once or fails.
 */
public interface TopicalService {
    /**
     * <strong>GET:</strong> nieuws-ebook-status.php
     * <br>
     * <strong>Code:</strong> Get all the app status topics from remote server.
     *
     * @return a Single<Topical> object.
     */
    @GET("nieuws-ebook-status.php")
    Single<Topical> getTopics();
}
