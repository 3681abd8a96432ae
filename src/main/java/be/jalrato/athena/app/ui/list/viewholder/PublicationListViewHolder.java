/*
 * Renders a publication as a list row. On top of the shared cover, lock and download state, it
 * fills in the title, the author names and an availability line. Its overflow icon opens the same
 * options menu as a long press.
 */
package be.jalrato.athena.app.ui.list.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.athena.R;
import be.jalrato.athena.app.core.controller.interfaces.IPublicationController;
import be.jalrato.athena.app.core.model.Contributor;
import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.app.core.util.DateUtil;

import butterknife.BindView;

import com.annimon.stream.Collectors;

import java.util.Date;

public class PublicationListViewHolder extends PublicationViewHolder {

    /**
     * Day, month and four-digit year, followed by the hours and minutes on a 24-hour clock.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm";

    @BindView(R.id.imageview_overflow)
    protected ImageView overflowMenu;

    @BindView(R.id.title_view)
    protected TextView title;

    @BindView(R.id.textview_author)
    protected TextView author;

    @BindView(R.id.textview_availability)
    protected TextView availability;

    public PublicationListViewHolder(View view, IPublicationController controller) {
        super(view, controller);
        // The overflow icon must already be bound when the superclass constructor returns, or this
        // line throws.
        this.overflowMenu.setOnClickListener(clickedView -> showMenu(overflowMenu));
    }

    @Override
    protected void render(Publication publication) {
        super.render(this.item);
        this.title.setText(publication.getTitle());
        // Every contributor of type AUTHOR is listed, one per line, and a publication with none
        // gets an empty string.
        this.author.setText(publication.getContributors(Contributor.AUTHOR).map(Contributor::getName).collect(Collectors.joining("\n")));
        Date expiration = publication.getExpiration();
        // Without an expiration the line is hidden with GONE, so it takes up no space in the row.
        if (expiration != null) {
            String text = itemView.getContext().getString(R.string.available_subtext, DateUtil.format(expiration, DATE_FORMAT));
            this.availability.setText(text);
            this.availability.setVisibility(View.VISIBLE);
        } else {
            this.availability.setVisibility(View.GONE);
        }
    }

}
