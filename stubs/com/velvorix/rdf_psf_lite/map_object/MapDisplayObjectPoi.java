// Stand-in of the host map library's POI.
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObjectPoi extends MapDisplayObject {

	public long poiId;

	public MapDisplayObjectPoi(long poiId) {
		this.poiId = poiId;
	}
}
