/*
 * Gives the picker and map-centre layout ids from R under short names.
 */
package plugin;

import com.gardevel.tencent_map_picker_plugin.R;

/** The plug-in's layouts, as aapt numbers them in R. */
public final class Layouts {
    public static final int mapCenter = R.layout.map_center;
    public static final int searchPoi = R.layout.search_poi;
}
