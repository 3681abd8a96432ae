/*
 * Base for screens that log the user in with an authorization code. A code left in Cache under
 * AUTHORIZATION_CODE is taken once by initialize and exchanged through ServiceManager for tokens.
 * On success, a User built from the tokens is saved through DatabaseManager and handed to the
 * subclass's onLoginSuccess. The UIHandler shows the login page, a loading state and error
 * messages.
 */
package be.jalrato.athena.app.core.controller;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import be.jalrato.athena.R;
import be.jalrato.athena.app.core.cache.Cache;
import be.jalrato.athena.app.core.cache.Key;
import be.jalrato.athena.app.core.model.Tokens;
import be.jalrato.athena.app.core.model.User;
import be.jalrato.athena.app.core.service.ServiceManager;
import be.jalrato.athena.app.core.service.authentication.Auth;
import be.jalrato.athena.framework.core.controller.BaseController;
import be.jalrato.athena.framework.core.database.DatabaseManager;
import be.jalrato.athena.framework.core.network.NetworkManager;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class AuthenticationController extends BaseController {

    protected CompositeDisposable cd;
    /**
     * Last loading state rendered; while it is true, requestTokens ignores further codes.
     */
    protected boolean loading;
    protected User user;

    private UIHandler uiHandler;
    private NetworkManager networkManager;
    private ServiceManager serviceManager;
    private DatabaseManager databaseManager;

    public AuthenticationController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Disposing cd cancels a token request still in flight, so its callbacks do not reach a
        // destroyed UI.
        cd.dispose();
    }

    /**
     * remove consumes the code, so calling initialize again does not repeat the exchange; the
     * closing renderLoading redraws the current state, which is already true when a request has
     * just started.
     */
    public void initialize() {
        String code = Cache.remove(Key.AUTHORIZATION_CODE);
        if (code != null) {
            requestTokens(code);
        }
        renderLoading(loading);
    }

    /**
     * When offline, only an error is shown and the login page is never requested.
     */
    protected void requestLogin() {
        if (networkManager.online()) {
            uiHandler.renderLogin(Auth.AUTHORIZATION_URL);
        } else {
            uiHandler.renderError(R.string.error_login_no_internet);
        }
    }

    protected void renderLoading(boolean loading) {
        this.loading = loading;
        uiHandler.renderLoading(loading);
    }

    /**
     * Runs from the constructor, so the managers and cd exist before initialize or destroy. user
     * is read here and replaced by the new user on a successful login.
     */
    private void init() {
        networkManager = NetworkManager.getInstance();
        serviceManager = ServiceManager.getInstance();
        databaseManager = DatabaseManager.getInstance();
        user = databaseManager.queryFirst(User.class);
        cd = new CompositeDisposable();
    }

    private void requestTokens(@NonNull String code) {
        if (!loading) {
            renderLoading(true);
            serviceManager.requestTokens(code)
                    .subscribe(new SingleObserver<Tokens>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            cd.add(d);
                        }

                        @Override
                        public void onSuccess(Tokens tokens) {
                            // Loading is cleared before the user is stored and passed on, so the
                            // subclass sees a finished state.
                            renderLoading(false);
                            user = new User(tokens);
                            databaseManager.create(user);
                            onLoginSuccess(user);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error only resets loading and shows a message; the cached code is
                            // already gone, so a retry needs a new login.
                            e.printStackTrace();
                            renderLoading(false);
                            uiHandler.renderError(R.string.error_login_failed);
                        }
                    });
        }
    }

    protected abstract void onLoginSuccess(User user);

    public interface UIHandler {

        void renderLoading(boolean show);

        void renderLogin(@NonNull Uri login);

        void renderError(@StringRes int error);
    }
}
