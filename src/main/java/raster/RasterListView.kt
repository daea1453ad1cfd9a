package raster

/**
 * The same type as views.RasterListView, under the name ContentListFragment imports.
 */
typealias RasterListView = views.RasterListView
