// Stand-in for AnyLayer 3.x (not served): how a popup is placed against its anchor view.
package per.goweii.anylayer;

public final class Align {
    private Align() {
    }

    public enum Direction { HORIZONTAL, VERTICAL }

    /**
     * Only two placements here; AnyLayer's Horizontal has more, such as TO_LEFT.
     */
    public enum Horizontal { CENTER, TO_RIGHT }

    public enum Vertical { CENTER, BELOW }
}
