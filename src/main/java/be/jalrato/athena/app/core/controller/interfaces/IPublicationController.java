/*
 * Declares the two actions a controller performs on a publication: showing its details and opening
 * it.
 */
package be.jalrato.athena.app.core.controller.interfaces;

import be.jalrato.athena.app.core.model.Publication;

public interface IPublicationController {

   void detail(Publication publication);

   void open(Publication publication);
}
