/*
 * Paging and title details that Gson fills from a feed's metadata object. Every field is a boxed
 * type, so a key missing from the response leaves null rather than zero.
 */
package be.jalrato.athena.app.core.model;

import com.google.gson.annotations.SerializedName;

public class Metadata {
    @SerializedName("numberOfItems")
    private Integer numberOfItems;
    @SerializedName("itemsPerPage")
    private Integer itemsPerPage;
    @SerializedName("currentPage")
    private Integer currentPage;
    @SerializedName("title")
    private String  title;

    public Integer getCurrentPage() {
        return this.currentPage;
    }

    public Integer getItemsPerPage() {
        return this.itemsPerPage;
    }

    public Integer getNumberOfItems() {
        return this.numberOfItems;
    }

    public String getTitle() {
        return this.title;
    }
}
