// Stand-in of the host map library's carto polygon layer.
package com.velvorix.rdf_psf_lite.layer_tile_loader;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectCartoPolygon;

public class LayerTileLoaderPolygon extends LayerTileLoaderMapDisplay {

	public LayerTileLoaderPolygon() {
		super("RDFPL_CARTO_POLYGON");
	}

	public MapDisplayObject newObject(long id, long subId) {
		return new MapDisplayObjectCartoPolygon(id, subId);
	}
}
