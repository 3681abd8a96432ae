/*
 * Shows the details of a publication handed over through Cache under PUBLICATION_DETAIL.
 */
package be.jalrato.athena.app.core.controller;

import be.jalrato.athena.app.core.cache.Cache;
import be.jalrato.athena.app.core.cache.Key;
import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.framework.core.controller.BaseController;

public class DetailController extends BaseController {

    private UIHandler uiHandler;
    private Publication publication;

    public DetailController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    private void init() {
        // The publication is taken at construction and removed from Cache, so only this controller
        // gets it; with nothing cached, renderDetail receives null.
        publication = Cache.remove(Key.PUBLICATION_DETAIL);
    }

    public void initialize() {
        uiHandler.renderDetail(publication);
    }

    public interface UIHandler {

        void renderDetail(Publication publication);
    }
}
