// Stand-in of the host map library's poi layer.
package com.velvorix.rdf_psf_lite.layer_tile_loader;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPoi;

public class LayerTileLoaderPoi extends LayerTileLoaderMapDisplay {

	public LayerTileLoaderPoi() {
		super("RDFPL_POI");
	}

	public MapDisplayObject newObject(long id, long subId) {
		return new MapDisplayObjectPoi(id);
	}
}
