/*
 * A catalog item built from two stored records: the publication row with its descriptive fields,
 * links and contributors, and a private Delegate row under the same id. The Delegate holds local
 * state: availability, download directory, last read time and reader settings. Decoded Data
 * becomes a Publication through from, which makes sure a Delegate exists. Setters write the
 * delegate back at once through the shared DatabaseManager. Equality and hashing use only the id.
 */
package be.jalrato.athena.app.core.model;

import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import be.jalrato.athena.app.core.misc.Storage;
import be.jalrato.athena.app.core.persister.FilePersister;
import be.jalrato.athena.framework.core.database.DatabaseManager;
import be.jalrato.athena.framework.core.util.Files;

import com.annimon.stream.Stream;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

@DatabaseTable(tableName = "publication")
public class Publication {
    public static final String AVAILABLE   = "AVAILABLE";
    public static final String UNAVAILABLE = "UNAVAILABLE";
    public static final String CONTRIBUTORS = "contributors";
    public static final String COVER = "cover_image";
    private static final DatabaseManager db = DatabaseManager.getInstance();
    @DatabaseField(id = true)
    private String              id;
    @DatabaseField
    private String              title;
    @DatabaseField
    private String              type;
    @DatabaseField
    private String              description;
    @DatabaseField
    private String              published;
    @DatabaseField(columnName = COVER)
    private String              cover;
    /**
     * These eager foreign collections load every Link and Contributor row whose publication column
     * points here whenever this row is read.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Link>        resources;
    @ForeignCollectionField(eager = true)
    private Collection<Contributor> contributors;
    @DatabaseField(columnName = "delegate", foreign = true, foreignAutoRefresh = true)
    private Delegate        delegate;
    private Date            expiration;

    Publication() {}

    /**
     * The decoded lists are taken as they are. Each child must have setPublication called before
     * it is stored, or it will not load back through the foreign collections.
     */
    private Publication(Data data, Delegate delegate) {
        this.id = data.id;
        this.title = data.title;
        this.type = data.type;
        this.description = data.description;
        this.published = data.published;
        this.cover = data.cover;

        this.resources = data.resources;
        this.contributors = data.contributors;
        this.delegate = delegate;
    }

    /**
     * createIfNotExists returns the stored row when one already exists for this id. An earlier
     * directory, availability and settings are then kept, and the fresh random directory is
     * dropped.
     */
    public static Publication from(Data data) {
        return new Publication(data, db.createIfNotExists(new Delegate(data.id)));
    }

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public String getDescription() {
        return this.description;
    }

    public String getPublished() {
        return this.published;
    }

    public String getCover() {
        return this.cover;
    }

    public Collection<Link> getResources() {
        return this.resources;
    }

    public Collection<Contributor> getContributors() {
        return this.contributors;
    }

    /**
     * Filters lazily by role, so getContributors(Contributor.AUTHOR) yields only the authors.
     */
    public Stream<Contributor> getContributors(String type) {
        return Stream.of(this.contributors)
                     .filter(i -> i.is(type));
    }

    /**
     * Returns the earliest expiry among the links, for example the 2nd when the links expire on
     * the 2nd and the 5th. The result is cached after the first non-null answer, and a null result
     * is searched for again on each call.
     */
    @Nullable
    public Date getExpiration() {
        if (null == this.expiration) {
            this.expiration = Stream.of(this.resources)
                                    .map(Link::getExpiration)
                                    .min(Date::compareTo)
                                    .orElse(null);
        }
        return this.expiration;
    }

    /**
     * A publication with no expiry never counts as expired.
     */
    public boolean isExpired() {
        Date expiration = this.getExpiration();
        return null != expiration && new Date().after(expiration);
    }

    public File getFile(Link link) {
        return new File(this.getDirectory(), link.getFilename());
    }

    public File getDirectory() {
        return this.delegate.directory;
    }

    public Date getLastRead() {
        return this.delegate.lastRead;
    }

    public void setLastReadNow() {
        this.delegate.lastRead = new Date();
        db.update(this.delegate);
    }

    public String getSettings() {
        return this.delegate.settings;
    }

    /**
     * Skips the database write when the value is unchanged. The argument must not be null, because
     * equals is called on it.
     */
    public void setSettings(String settings) {
        if (!settings.equals(this.delegate.settings)) {
            this.delegate.settings = settings;
            db.update(this.delegate);
        }
    }

    public boolean is(@Availability String availability) {
        return this.delegate.availability.equals(availability);
    }

    public boolean isNot(@Availability String availability) {
        return !this.is(availability);
    }

    /**
     * Uses the same change check as setSettings. A new delegate starts as UNAVAILABLE.
     */
    public void setAvailability(@Availability String availability) {
        if (!this.delegate.availability.equals(availability)) {
            this.delegate.availability = availability;
            db.update(this.delegate);
        }
    }

    /**
     * Removes the download directory and the delegate row only. The publication row and its links
     * and contributors stay in their tables.
     */
    public void delete() {
        Files.delete(this.delegate.directory);
        db.delete(this.delegate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (null == o || this.getClass() != o.getClass()) {
            return false;
        }
        Publication publication = (Publication) o;
        return Objects.equals(this.id, publication.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id);
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({AVAILABLE, UNAVAILABLE})
    public @interface Availability {
    }

    /**
     * Base class for rows owned by a publication. The eager collections above query by the foreign
     * publication column it adds.
     */
    public static class Child {
        @DatabaseField(columnName = "publication", foreign = true)
        private Publication publication;

        public void setPublication(Publication publication) {
            this.publication = publication;
        }
    }

    @DatabaseTable(tableName = "publication_delegate")
    private static class Delegate {
        @DatabaseField(id = true)
        private String id;
        @DatabaseField
        private String availability = UNAVAILABLE;
        @DatabaseField(columnName = "directory", persisterClass = FilePersister.class)
        private File directory;
        @DatabaseField(columnName = "last_read")
        private Date lastRead;
        @DatabaseField
        private String settings;

        Delegate() {}

        /**
         * Each new delegate gets its own directory, named by a random UUID, under the publication
         * storage directory.
         */
        private Delegate(String id) {
            this.id = id;
            this.directory = new File(Storage.getPublicationDir(), UUID.randomUUID().toString());
        }


    }

    public static class Data {
        @SerializedName("identifier")
        private String             id;
        @SerializedName("@type")
        private String             type;
        @SerializedName("title")
        private String             title;
        @SerializedName("description")
        private String             description;
        @SerializedName("published")
        private String             published;
        @SerializedName(COVER)
        private String             cover;
        @SerializedName("links")
        private List<Link> resources;
        @SerializedName(CONTRIBUTORS)
        private List<Contributor> contributors;
    }


}
