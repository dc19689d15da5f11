// Stand-in of the host map library's carto polygon face.
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObjectCartoPolygon extends MapDisplayObject {

	public long cartoId;

	public long faceId;

	public MapDisplayObjectCartoPolygon(long cartoId, long faceId) {
		this.cartoId = cartoId;
		this.faceId = faceId;
	}
}
