/*
 * Named static int ids for views, one field per view, read by other code as ViewIds.fieldName. The
 * class is abstract and has no instance members, so it serves only as a namespace.
 */
package app.resources;

public abstract class ViewIds {
    /**
     * These fields are public static but not final, so they are not compile-time constants:
     * readers see the current value at run time, and any code can reassign one.
     */
    public static int navBarView = 2131361824;
    public static int navRailView = 2131361825;
    public static int fabView = 2131361826;
    public static int spinnerView = 2131361827;
    public static int searchView = 2131361828;
    public static int pagerView = 2131361829;
    public static int webView = 2131361830;
    /**
     * No two fields share a value, and field order does not follow numeric order: titleView below
     * holds the smallest value, so code should not rely on declaration order.
     */
    public static int summaryView = 2131362056;
    public static int detailView = 2131362057;
    public static int graphView = 2131362058;
    public static int chartView = 2131362059;
    public static int tableView = 2131362060;
    public static int gridView = 2131362061;
    public static int stackView = 2131362062;
    public static int frameView = 2131362063;
    public static int overlayView = 2131362064;
    public static int hintView = 2131362066;
    public static int tooltipView = 2131362067;
    public static int captionView = 2131362068;
    /**
     * From here through labelView, the values rise by exactly one per field in declaration order.
     */
    public static int titleView = 2131361798;
    public static int subtitleView = 2131361799;
    public static int iconView = 2131361800;
    public static int buttonView = 2131361801;
    public static int listView = 2131361802;
    public static int headerView = 2131361803;
    public static int footerView = 2131361804;
    public static int imageView = 2131361805;
    public static int checkView = 2131361806;
    public static int dividerView = 2131361807;
    public static int progressView = 2131361808;
    public static int emptyView = 2131361809;
    public static int errorView = 2131361810;
    public static int containerView = 2131361811;
    public static int toolbarView = 2131361812;
    public static int tabView = 2131361813;
    public static int menuView = 2131361814;
    public static int badgeView = 2131361815;
    public static int switchView = 2131361816;
    public static int sheetView = 2131361817;
    public static int chipView = 2131361818;
    public static int cardView = 2131361819;
    public static int rowView = 2131361820;
    public static int columnView = 2131361821;
    public static int inputView = 2131361822;
    public static int labelView = 2131361823;
}
