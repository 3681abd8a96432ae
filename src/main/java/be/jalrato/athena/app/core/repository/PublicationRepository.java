/*
 * Reads and stores publications through the shared DatabaseManager, treating each stored set as a
 * full replacement: create wipes the link, contributor and publication tables, then writes the
 * children with their publication set before writing the publications themselves.
 */
package be.jalrato.athena.app.core.repository;

import be.jalrato.athena.app.core.model.Contributor;
import be.jalrato.athena.app.core.model.Link;
import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.framework.core.database.DatabaseManager;

import com.annimon.stream.Stream;

import java.util.Collection;
import java.util.List;

public class PublicationRepository {

	private DatabaseManager databaseManager;

	public PublicationRepository() {
		databaseManager = DatabaseManager.getInstance();
	}

	public List<Publication> getAll() {
		return databaseManager.queryAll(Publication.class);
	}

	public Publication get(String id) {
		// A null id returns null without touching the database.
		return id == null ? null : databaseManager.queryById(Publication.class, id);
	}

	/**
	 * Clears and adds all publication to the repository.
	 * The child relations are added separately.
	 *
	 * @param publications to add
	 */
	public void create(List<Publication> publications) {
		databaseManager.clearTable(Link.class);
		databaseManager.clearTable(Contributor.class);
		databaseManager.clearTable(Publication.class);
		// Inside exec, every link and contributor of every publication is created before any
		// publication row.
		databaseManager.exec(Publication.class, () -> {
			Stream.of(publications).forEach(publication -> {
				// createChildren first points each child back at its publication, so the stored
				// child rows carry that reference.
				createChildren(publication, publication.getResources(), Link.class);
				createChildren(publication, publication.getContributors(), Contributor.class);
			});
			databaseManager.create(Publication.class, publications);
		});
	}

	public void deleteAll() {
		databaseManager.exec(Publication.class, () -> {
			// Each stored publication's own delete runs first; the three tables are cleared
			// afterwards in any case.
			Stream.of(databaseManager.queryAll(Publication.class)).forEach(Publication::delete);
		});
		databaseManager.clearTable(Link.class);
		databaseManager.clearTable(Contributor.class);
		databaseManager.clearTable(Publication.class);
	}

	/**
	 * The children collection is written as one batch after all of its elements have their
	 * publication set.
	 */
	private <T extends Publication.Child> void createChildren(Publication origin, Collection<T> children, Class<T> clz) {
		Stream.of(children).forEach(c -> c.setPublication(origin));
		databaseManager.create(clz, children);
	}

}
