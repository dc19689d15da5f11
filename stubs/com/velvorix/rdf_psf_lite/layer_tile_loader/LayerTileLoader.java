// Stand-in of the host map library's layer: one display layer table.
package com.velvorix.rdf_psf_lite.layer_tile_loader;

public class LayerTileLoader {

	public String tableName;

	public LayerTileLoader(String tableName) {
		this.tableName = tableName;
	}
}
