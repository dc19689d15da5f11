// Stand-in of the host map library's display layer: makes one map object of each row of its table.
package com.velvorix.rdf_psf_lite.layer_tile_loader;

import com.velvorix.rdf_psf_lite.MapObjectClickListener;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

public abstract class LayerTileLoaderMapDisplay extends LayerTileLoader {

	/** The layer this one is generalized from; null for the layers of this stand-in. */
	public LayerTileLoaderMapDisplay generalizeFromLayer;

	/** Gets the clicks on this layer's objects. */
	public MapObjectClickListener layerWideClickListener;

	public LayerTileLoaderMapDisplay(String tableName) {
		super(tableName);
	}

	/** The map object of a row with these ids; the map sets its name and geometry. */
	public abstract MapDisplayObject newObject(long id, long subId);
}
