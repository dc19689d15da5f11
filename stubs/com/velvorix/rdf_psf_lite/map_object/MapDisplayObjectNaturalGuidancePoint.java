// Stand-in of the host map library's natural guidance split point.
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObjectNaturalGuidancePoint extends MapDisplayObject {

	public long assoId;

	public int linkId;

	public MapDisplayObjectNaturalGuidancePoint(long assoId, int linkId) {
		this.assoId = assoId;
		this.linkId = linkId;
	}
}
