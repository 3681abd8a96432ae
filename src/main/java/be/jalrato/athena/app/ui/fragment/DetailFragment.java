/*
 * Displays a publication handed over by DetailController, which is created per fragment and
 * initialized once the view exists. renderDetail loads the cover through Glide and fills the text
 * fields from the publication. It sets the availability line only when an expiry date is present,
 * and a null publication closes the hosting activity instead.
 */
package be.jalrato.athena.app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import be.jalrato.athena.R;
import be.jalrato.athena.app.core.controller.DetailController;
import be.jalrato.athena.app.core.model.Contributor;
import be.jalrato.athena.app.core.model.Publication;
import be.jalrato.athena.app.core.util.DateUtil;
import be.jalrato.athena.app.ui.misc.GlideApp;
import be.jalrato.athena.framework.ui.fragment.BaseFragment;

import butterknife.BindView;

import com.annimon.stream.Collectors;

import java.util.Date;

/**
 * Details of one publication: cover, title, authors, published date, expiry and description.
 */
public class DetailFragment extends BaseFragment<DetailController> implements DetailController.UIHandler {

    /**
     * The pattern is day/month/year with a 24-hour time, and it is passed to DateUtil.format for
     * the expiry.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm";

    @BindView(R.id.imageview_cover)
    ImageView cover;

    @BindView(R.id.title_view)
    TextView title;

    @BindView(R.id.textview_author)
    TextView authors;

    @BindView(R.id.textview_published)
    TextView published;

    @BindView(R.id.textview_availability)
    TextView availability;

    @BindView(R.id.textview_description)
    TextView description;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initializing after the view is created lets any render call it leads to write into the
        // bound views.
        controller.initialize();
    }

    @NonNull
    @Override
    protected DetailController createController() {
        return new DetailController(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_detail;
    }

    /**
     * Only the first controller gets the publication; a recreated screen has none and closes.
     */
    @Override
    public void renderDetail(Publication publication) {
        if (publication == null) {
            requireActivity().finish();
            return;
        }
        // Glide ties the load to this fragment's lifecycle and shows the sample book image until
        // the cover arrives.
        GlideApp.with(this)
                .load(publication.getCover())
                .placeholder(R.drawable.samplebook)
                .into(cover);
        title.setText(publication.getTitle());
        // The names of the AUTHOR contributors go one per line: authors "A" and "B" give "A\nB",
        // and with none the text is empty.
        authors.setText(publication.getContributors(Contributor.AUTHOR).map(Contributor::getName).collect(Collectors.joining("\n")));
        published.setText(getString(R.string.detail_published, publication.getPublished()));
        Date expiration = publication.getExpiration();
        // With no expiry, the availability view keeps the text it already has.
        if (expiration != null) {
            availability.setText(getString(R.string.available_subtext, DateUtil.format(expiration, DATE_FORMAT)));
        }
        description.setText(publication.getDescription());
    }
}
