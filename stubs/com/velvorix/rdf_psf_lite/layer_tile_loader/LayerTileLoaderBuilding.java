// Stand-in of the host map library's building layer.
package com.velvorix.rdf_psf_lite.layer_tile_loader;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayBuildingPolygon;

public class LayerTileLoaderBuilding extends LayerTileLoaderMapDisplay {

	public LayerTileLoaderBuilding() {
		super("RDFPL_BUILDING");
	}

	public MapDisplayObject newObject(long id, long subId) {
		return new MapDisplayBuildingPolygon(id, subId);
	}
}
