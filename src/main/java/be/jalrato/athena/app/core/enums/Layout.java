/*
 * Defines the two bookshelf layouts, each holding an icon and a description string resource.
 * rotate() switches to the other layout.
 */
package be.jalrato.athena.app.core.enums;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import be.jalrato.athena.R;

public enum Layout {

    /**
     * GRID carries the list resources and LIST the grid ones, which matches the layout that
     * rotate() leads to from each.
     */
    GRID(R.drawable.ic_list, R.string.bookshelf_layout_list),
    LIST(R.drawable.ic_grid, R.string.bookshelf_layout_grid);

    @DrawableRes
    public final int icon;

    @StringRes
    public final int description;

    Layout(@DrawableRes int icon, @StringRes int description) {
        this.icon = icon;
        this.description = description;
    }

    public Layout rotate() {
        Layout[] layouts = Layout.values();
        // Moves to the next constant and wraps around at the end: LIST has ordinal 1, (1 + 1) % 2
        // = 0, so it returns GRID.
        return layouts[(ordinal() + 1) % layouts.length];
    }
}
