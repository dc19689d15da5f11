// Stand-in of the host's "RDF Display" plug-in: prints the layers it is asked to highlight.
package com.velvorix.rdf_psf_lite_mapdisplay;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;

public class Controller implements Plugin {

	public void undockWindowAndHighlightLayers(LayerTileLoaderMapDisplay[] layers) {
		for (LayerTileLoaderMapDisplay layer : layers) {
			System.out.println("RDF Display: highlight layer " + layer.tableName);
		}
	}
}
