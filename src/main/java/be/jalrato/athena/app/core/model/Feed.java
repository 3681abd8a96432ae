/*
 * Top level of a catalog response decoded by Gson, holding the paging metadata, navigation links
 * and the publications on the page. The list fields start empty, so a response without those keys
 * gives empty lists rather than null.
 */
package be.jalrato.athena.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Feed {
    @SerializedName("metadata")
    private Metadata          metadata;
    @SerializedName("links")
    private List<Link>        links        = new ArrayList<>();
    @SerializedName("publications")
    private List<Publication> publications = new ArrayList<>();

    public List<Link> getLinks() {
        return this.links;
    }

    public Metadata getMetadata() {
        return this.metadata;
    }

    public List<Publication> getPublications() {
        return this.publications;
    }
}
