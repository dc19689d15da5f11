// Stand-in of the host map library's carto line link.
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObjectCartoLink extends MapDisplayObject {

	public long cartoId;

	public long linkId;

	public MapDisplayObjectCartoLink(long cartoId, long linkId) {
		this.cartoId = cartoId;
		this.linkId = linkId;
	}
}
