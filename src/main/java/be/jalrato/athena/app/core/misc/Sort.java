/*
 * Holds a comparator that orders publications by their expiration dates.
 */
package be.jalrato.athena.app.core.misc;

import be.jalrato.athena.app.core.model.Publication;

import java.util.Comparator;
import java.util.Date;

public class Sort {

    // Publications without expiration come first, then the latest expiration first
    public static final Comparator<Publication> PUBLICATION_EXPIRATION =
            (publication, other) -> {
                Date expiration = publication.getExpiration();
                Date otherExpiration = other.getExpiration();

                if (expiration == null) {
                    // If both publications have no expiration, they are equal. If only this one
                    // has none, it sorts first.
                    return otherExpiration == null ? 0 : -1;
                }

                // The arguments are swapped to get descending order. If this one expires in
                // January and the other in March, the result is positive, so the March one comes
                // first.
                return otherExpiration == null ?
                        1 : otherExpiration.compareTo(expiration);
            };
}
