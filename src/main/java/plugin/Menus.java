/*
 * Gives the picker's menu id from R under a short name.
 */
package plugin;

import com.gardevel.tencent_map_picker_plugin.R;

/** The plug-in's menus, as aapt numbers them in R. */
public final class Menus {
    public static final int searchPoi = R.menu.search_poi;
}
