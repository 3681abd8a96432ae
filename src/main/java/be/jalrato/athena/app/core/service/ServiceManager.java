/*
 * Holds one eagerly built singleton with four Retrofit service clients that share one OkHttp
 * client and one RxJava2 call adapter, and exposes each remote call as an RxJava Single. Most
 * calls do their network work on the io scheduler and deliver results on the Android main thread.
 * Token refresh only sets the io scheduler, so the caller decides where results are observed. The
 * feed call goes through the project's Retry wrapper, so an unauthorized response can lead to
 * token recovery and a fresh request.
 */
package be.jalrato.athena.app.core.service;

import androidx.annotation.NonNull;

import be.jalrato.athena.app.core.Constants;
import be.jalrato.athena.app.core.model.Feed;
import be.jalrato.athena.app.core.model.Tokens;
import be.jalrato.athena.app.core.model.Topical;
import be.jalrato.athena.app.core.model.User;
import be.jalrato.athena.app.core.parser.factory.Parser;
import be.jalrato.athena.app.core.service.authentication.Auth;
import be.jalrato.athena.app.core.service.authentication.AuthService;
import be.jalrato.athena.app.core.service.authentication.LogoutService;
import be.jalrato.athena.app.core.service.exception.InvalidRefreshTokenException;
import be.jalrato.athena.app.core.service.exception.UnauthorizedException;
import be.jalrato.athena.app.core.service.opds.OpdsService;
import be.jalrato.athena.app.core.service.recovery.BadAccessTokenRecovery;
import be.jalrato.athena.app.core.service.topical.TopicDeserializer;
import be.jalrato.athena.app.core.service.topical.TopicalService;

import com.google.gson.GsonBuilder;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.Result;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Provides access to the remote services: authentication, logout, the OPDS feed and the topics.
 */
public class ServiceManager {

	/**
	 * Created during class initialization, so init has built every service before getInstance
	 * first returns.
	 */
	private static final ServiceManager ourInstance = new ServiceManager();

	private OpdsService opdsService;
	private AuthService authService;
	private LogoutService logoutService;
	private TopicalService topicalService;

	public static ServiceManager getInstance() {
		return ourInstance;
	}

	/**
	 * The service fields stay null until init completes, and every request method depends on them.
	 */
	private ServiceManager() {
		init();
	}

	/**
	 * Exchanges an authorization code for tokens; any error reaches the subscriber unchanged.
	 */
	public Single<Tokens> requestTokens(String code) {
		return authService.requestTokens(Auth.tokensRequestParams(code))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Whenever this call fails, whatever the reason, the operation terminates with an
	 * {@link InvalidRefreshTokenException}.
	 *
	 * @param currentUser to obtain the current refresh token
	 */
	public Single<Tokens> refreshTokens(@NonNull User currentUser) {
		// The replacement exception is created when refreshTokens is called, not when the failure
		// happens, and the original error is dropped.
		return authService
			.refreshTokens(Auth.tokensRefreshParams(currentUser.getRefreshToken()))
			.onErrorResumeNext(Single.error(new InvalidRefreshTokenException()))
			.subscribeOn(Schedulers.io())
			;
	}

	/**
	 * Performs the logout using {@link LogoutService}, as this uses the "login"-api-space.
	 */
	public Single<Result<String>> requestLogout(@NonNull User currentUser) {
		// The body is sent as a raw string, which is why logoutService uses the scalars converter.
		return logoutService.requestLogout("access_token=" + currentUser.getAccessToken())
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Retrieving the feed will be automatically retried whenever an {@link
	 * UnauthorizedException} occurs and {@link BadAccessTokenRecovery} allows it.
	 */
	public Single<Feed> requestFeed(@NonNull User currentUser) {
		// Retry defers the lambda, so each attempt reads the access token from currentUser again
		// and picks up a token changed between attempts. Errors pass through
		// UnauthorizedException.tryParse first; only errors that BadAccessTokenRecovery matches
		// within its attempt limit cause a new request, and all others fail the Single.
		return be.jalrato.athena.app.core.rx.Single
			.retry(() -> opdsService.requestFeed(currentUser.getAccessToken(), Constants.API_KEY))
			.map(UnauthorizedException::tryParse)
			.with(new BadAccessTokenRecovery(currentUser))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
	}

	public Single<Topical> requestTopics() {
		return topicalService.getTopics()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
	}

	private void init() {
		// One call adapter factory and one OkHttp client are shared by all four Retrofit
		// instances, so they also share the logging and the connection pool.
		CallAdapter.Factory callAdapterFactory = RxJava2CallAdapterFactory.create();
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		// Bodies carry tokens, so only request lines and status codes are logged
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
		OkHttpClient client = new OkHttpClient.Builder()
			.addInterceptor(loggingInterceptor)
			.build();

		// Topic dates are parsed as "yyyy-MM-dd HH:mm:ss", and each Topic goes through
		// TopicDeserializer.
		topicalService = new Retrofit.Builder()
			.addConverterFactory(GsonConverterFactory.create(
				new GsonBuilder()
					.setDateFormat("yyyy-MM-dd HH:mm:ss")
					.registerTypeAdapter(Topical.Topic.class, new TopicDeserializer())
					.create()
			))
			.addCallAdapterFactory(callAdapterFactory)
			.client(client)
			.baseUrl(Constants.TOPICAL_BASE_URL)
			.build()
			.create(TopicalService.class);
		// Authentication responses are parsed with a default Gson that has no custom adapters.
		authService = new Retrofit.Builder()
			.addConverterFactory(GsonConverterFactory.create())
			.addCallAdapterFactory(callAdapterFactory)
			.client(client)
			.baseUrl(Constants.AUTHENTICATION_BASE_URL)
			.build()
			.create(AuthService.class);
		// The scalars converter sends the logout body as a plain String and reads the response as
		// a String.
		logoutService = new Retrofit.Builder()
			.addConverterFactory(ScalarsConverterFactory.create())
			.addCallAdapterFactory(callAdapterFactory)
			.client(client)
			.baseUrl(Constants.LOGIN_BASE_URL)
			.build()
			.create(LogoutService.class);
		// The feed Gson chains PublicationsParser and then LinkParser through Parser.create, so
		// publications and their links are flattened before they are mapped onto the model.
		opdsService = new Retrofit.Builder()
			.addConverterFactory(GsonConverterFactory.create(Parser.create(Feed.class)))
			.addCallAdapterFactory(callAdapterFactory)
			.client(client)
			.baseUrl(Constants.OPDS_BASE_URL)
			.build()
			.create(OpdsService.class);
	}

}
