package raster

/**
 * The same type as views.RasterView, under the name RasterGridFragment imports.
 */
typealias RasterView = views.RasterView
