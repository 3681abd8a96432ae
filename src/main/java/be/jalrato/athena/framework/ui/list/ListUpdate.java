package be.jalrato.athena.framework.ui.list;

/**
 * One change to a shown list, addressed by position.
 */
public class ListUpdate {

    public final int position;

    private ListUpdate(int position) {
        this.position = position;
    }

    public static ListUpdate change(int position) {
        return new ListUpdate(position);
    }
}
