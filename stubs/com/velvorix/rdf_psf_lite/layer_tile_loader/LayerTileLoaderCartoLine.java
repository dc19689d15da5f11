// Stand-in of the host map library's carto line layer.
package com.velvorix.rdf_psf_lite.layer_tile_loader;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectCartoLink;

public class LayerTileLoaderCartoLine extends LayerTileLoaderMapDisplay {

	public LayerTileLoaderCartoLine() {
		super("RDFPL_CARTO_LINE");
	}

	public MapDisplayObject newObject(long id, long subId) {
		return new MapDisplayObjectCartoLink(id, subId);
	}
}
