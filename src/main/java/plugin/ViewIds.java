/*
 * Gives the screens' view and menu item ids from R under short names, so tests and the example can
 * find views and press the confirm item.
 */
package plugin;

import com.gardevel.tencent_map_picker_plugin.R;

/** The view and menu item ids that the activities look up, as aapt numbers them in R. */
public final class ViewIds {
    public static final int navigateButton = R.id.navigateButton;
    public static final int centerMap = R.id.centerMap;
    public static final int addressText = R.id.addressText;
    public static final int searchMap = R.id.searchMap;
    public static final int poiList = R.id.poiList;
    public static final int searchView = R.id.searchView;
    public static final int confirmItem = R.id.confirmItem;
}
