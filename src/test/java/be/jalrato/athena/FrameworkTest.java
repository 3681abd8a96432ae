/*
 * Drives framework pieces directly, outside any activity, and checks what each promises: typed
 * settings and stored rows across a database reopen, a counter-based completion callback, a
 * publication's trip from parsed JSON into the repository and back, the permission controller's
 * request, rationale and settings flow, and a service controller tied to a lifecycle. Only the
 * application and the lifecycle registry are shared. The registry moves only when a test sends it
 * events. The nested subclasses open protected hooks or record callbacks so the tests can assert
 * on them.
 */
package be.jalrato.athena;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import be.jalrato.athena.app.core.Constants;
import be.jalrato.athena.app.core.database.AthenaDatabase;
import be.jalrato.athena.app.core.enums.Layout;
import be.jalrato.athena.app.core.model.Feed;
import be.jalrato.athena.app.core.model.Link;
import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.app.core.model.Topical;
import be.jalrato.athena.app.core.parser.factory.Parser;
import be.jalrato.athena.app.core.repository.PublicationRepository;
import be.jalrato.athena.framework.core.controller.PermissionController;
import be.jalrato.athena.framework.core.controller.ServiceController;
import be.jalrato.athena.framework.core.database.DatabaseManager;
import be.jalrato.athena.framework.core.database.settings.SystemSettings;
import be.jalrato.athena.framework.core.enums.PermissionResult;
import be.jalrato.athena.framework.core.general.Action;
import be.jalrato.athena.framework.core.model.DispatchGroup;
import be.jalrato.athena.framework.core.permission.Permissible;
import be.jalrato.athena.framework.core.service.Service;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import static be.jalrato.athena.app.core.enums.SystemSetting.BOOKSHELF_LAYOUT;
import static be.jalrato.athena.app.core.enums.SystemSetting.FIRST_LAUNCH;
import static be.jalrato.athena.app.core.enums.SystemSetting.LAST_ACTIVE_PUBLICATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The test is its own LifecycleOwner, so the service test can send ON_START, ON_STOP and
 * ON_DESTROY by hand, with no activity.
 */
public class FrameworkTest extends AppTest implements LifecycleOwner {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new registry sits in INITIALIZED, so observers added later get nothing until
     * handleLifecycleEvent is called.
     */
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** Shipped defaults and the first-open upgrade hold, and typed settings survive a reopen of the database. */
    @Test
    public void settingsSurviveRestartWithTypesAndFallbacks() {
        // Before any set, FIRST_LAUNCH reads back TRUE, the shipped default.
        assertEquals(Boolean.TRUE, SystemSettings.get(FIRST_LAUNCH, Boolean.class));
        DatabaseManager.getInstance().createIfNotExists(new Topical.Topic(Topical.Type.NEWS));
        assertNotNull(DatabaseManager.getInstance().queryById(Topical.Topic.class, Topical.Type.NEWS));

        SystemSettings.set(FIRST_LAUNCH, false);
        SystemSettings.set(BOOKSHELF_LAYOUT, Layout.LIST);
        SystemSettings.set(LAST_ACTIVE_PUBLICATION, "pub-1");
        // A new AthenaDatabase on the same file name and version is handed to the manager, playing
        // an app restart; the values below must come back from storage.
        DatabaseManager.getInstance().initialize(new AthenaDatabase(app, "athena.db", Constants.DATABASE_VERSION), true);

        assertEquals(Boolean.FALSE, SystemSettings.get(FIRST_LAUNCH, Boolean.class));
        // With a class argument the stored value comes back as the enum constant itself, hence
        // assertSame.
        assertSame(Layout.LIST, SystemSettings.get(BOOKSHELF_LAYOUT, Layout.class));
        assertEquals("pub-1", SystemSettings.get(LAST_ACTIVE_PUBLICATION));
        assertNotNull(DatabaseManager.getInstance().queryById(Topical.Topic.class, Topical.Type.NEWS));
        SystemSettings.remove(BOOKSHELF_LAYOUT);
        // Once the row is removed, the three-argument get returns its fallback, here GRID.
        assertSame(Layout.GRID, SystemSettings.get(BOOKSHELF_LAYOUT, Layout.class, Layout.GRID));
    }

    /** The notify action waits for the count to return to zero after work entered, and fires once. */
    @Test
    public void dispatchGroupFiresOnceWhenLastWorkLeaves() {
        DispatchGroup group = new DispatchGroup();
        // A one-element array lets the lambda bump the count.
        int[] fired = {0};
        group.notify(() -> fired[0]++);
        // Registering notify while the count is zero does not fire it at once; it waits for work
        // to enter and leave.
        assertEquals(0, fired[0]);
        group.enter();
        group.enter();
        group.leave();
        // Two enters and one leave leave the count at 1, so nothing fires yet; the second leave
        // brings it to 0 and fires exactly once.
        assertEquals(0, fired[0]);
        group.leave();
        assertEquals(1, fired[0]);
    }

    /** A parsed feed entry is stored with links, contributors and delegate, its availability persists, and deleteAll empties it. */
    @Test
    public void publicationRoundTripsThroughRepository() {
        // One publication with a cover image, one author and one EPUB link whose availability
        // object carries a state and an until timestamp.
        String json = "{\"publications\":[{\"metadata\":{\"identifier\":\"pub-1\",\"title\":\"De Avonden\",\"description\":\"d\","
                + "\"published\":\"1947\",\"author\":[{\"name\":\"Gerard Reve\"}]},\"images\":[{\"href\":\"http://x/cover.jpg\"}],"
                + "\"links\":[{\"href\":\"http://x/book.epub\",\"type\":\"application/epub+zip\",\"properties\":{\"availability\":"
                + "{\"state\":\"available\",\"until\":\"2030-01-01T00:00:00Z\"}}}]}]}";
        Feed feed = Parser.create(Feed.class).fromJson(json, Feed.class);
        PublicationRepository repository = new PublicationRepository();
        repository.create(feed.getPublications());

        List<Publication> all = repository.getAll();
        assertEquals(1, all.size());
        Publication stored = all.get(0);
        assertEquals("De Avonden", stored.getTitle());
        assertEquals("http://x/cover.jpg", stored.getCover());
        Link link = stored.getResources().iterator().next();
        assertEquals("http://x/book.epub", link.getUrl());
        // The link's until time becomes the expiration, compared in epoch milliseconds.
        assertEquals(Instant.parse("2030-01-01T00:00:00Z").toEpochMilli(), stored.getExpiration().getTime());
        assertEquals("Gerard Reve", stored.getContributors("author").single().getName());
        // Whatever state the feed gives, the stored publication reads as UNAVAILABLE until
        // setAvailability is called.
        assertTrue(stored.is(Publication.UNAVAILABLE));

        stored.setAvailability(Publication.AVAILABLE);
        // A fresh get by id reads AVAILABLE, so setAvailability writes through to storage and not
        // just the object.
        assertTrue(repository.get("pub-1").is(Publication.AVAILABLE));
        repository.deleteAll();
        assertTrue(repository.getAll().isEmpty());
    }

    /** A held permission runs at once; a missing one is requested, retried or sent to settings, and runs once when granted. */
    @Test
    public void permissionControllerRunsPendingWorkOnlyWhenGranted() {
        // ui records each render call in order; action and label keep the last rationale's button
        // action and label so the test can press it.
        List<String> ui = new ArrayList<>();
        Action[] action = {null};
        int[] label = {0};
        Permissions controller = new Permissions(new PermissionController.UIHandler() {
            public void renderPermissionRequest(String permission) { ui.add("request " + permission); }
            public void renderPermissionRationale(int rationale, int l, Action a) { ui.add("rationale " + rationale); label[0] = l; action[0] = a; }
            public void renderApplicationSettings() { ui.add("settings"); }
        }, app);
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        List<String> runs = new ArrayList<>();
        // CAMERA is granted through the shadow, so its permissible runs at once and no UI is
        // rendered.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        controller.request(permissible(Manifest.permission.CAMERA, runs));
        assertEquals(List.of(Manifest.permission.CAMERA), runs);
        assertTrue(ui.isEmpty());

        // Storage is not granted, so a request is rendered. DENIED gives a rationale with a retry
        // button that requests again; DENIED_FOREVER gives one with a settings button that opens
        // the application settings.
        controller.request(permissible(storage, runs));
        controller.processPermissionResult(storage, PermissionResult.DENIED);
        assertEquals(R.string.action_label_retry, label[0]);
        action[0].invoke();
        controller.processPermissionResult(storage, PermissionResult.DENIED_FOREVER);
        assertEquals(R.string.action_label_settings, label[0]);
        action[0].invoke();
        String rationale = "rationale " + R.string.error_insufficient_storage;
        assertEquals(List.of("request " + storage, rationale, "request " + storage, rationale, "settings"), ui);
        // Through denials and the settings detour only the camera work has run; the storage work
        // stays pending.
        assertEquals(1, runs.size());

        controller.processPermissionResult(storage, PermissionResult.GRANTED);
        // A repeated GRANTED must not run the pending work again: storage appears once in runs.
        controller.processPermissionResult(storage, PermissionResult.GRANTED);
        assertEquals(List.of(Manifest.permission.CAMERA, storage), runs);
    }

    /** The service is started on creation, bound and handed over while started, unbound on stop and stopped on destroy. */
    @Test
    public void serviceControllerFollowsLifecycle() {
        // The service is built by Robolectric, and its binder is registered for its component, so
        // a bindService call connects to this very instance.
        TinyService tiny = Robolectric.buildService(TinyService.class).create().get();
        ComponentName name = new ComponentName(app, TinyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, tiny.onBind(null));

        // Constructing the controller already starts the service, but nothing is bound until the
        // lifecycle reaches ON_START.
        Services controller = new Services(app);
        assertEquals(name, shadowOf(app).getNextStartedService().getComponent());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        lifecycle.addObserver(controller);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // The connection callback is posted to the main looper, so it must be idled before the
        // bound connection and the handed-over service can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(controller), shadowOf(app).getBoundServiceConnections());
        assertSame(tiny, controller.connected);

        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertEquals(List.of(controller), shadowOf(app).getUnboundServiceConnections());
        // ON_STOP only unbinds; the service keeps running until ON_DESTROY stops it.
        assertNull(shadowOf(app).getNextStoppedService());
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        assertEquals(name, shadowOf(app).getNextStoppedService().getComponent());
    }

    /**
     * Each run appends its permission to runs, so the order and number of runs can be checked;
     * every rationale is error_insufficient_storage, which the expected ui strings rely on.
     */
    private static Permissible permissible(String permission, List<String> runs) {
        return new Permissible() {
            public String getPermission() { return permission; }
            public int getRationale() { return R.string.error_insufficient_storage; }
            public void run() { runs.add(permission); }
        };
    }

    /**
     * Gives the test a request method that calls the controller's eval.
     */
    static class Permissions extends PermissionController {
        Permissions(UIHandler handler, Context context) { super(handler, context); }
        void request(Permissible permissible) { eval(permissible); }
    }

    /**
     * An empty Service subclass, used only as the controller's target.
     */
    public static class TinyService extends Service {
    }

    /**
     * Keeps the service handed over on connection so the test can check it is the instance it
     * built.
     */
    static class Services extends ServiceController<TinyService> {
        TinyService connected;
        Services(Context context) { super(context); }
        @Override protected Class<TinyService> getService() { return TinyService.class; }
        @Override protected void onConnectionEstablished(TinyService service) { connected = service; }
    }
}
