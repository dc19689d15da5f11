// Stand-in of the host map library's road link.
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObjectRoadLink extends MapDisplayObject {

	public int linkId;

	public MapDisplayObjectRoadLink(int linkId) {
		this.linkId = linkId;
	}
}
