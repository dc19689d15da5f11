// Stand-in of the host map library's building face (cfId 0: in no complex feature).
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayBuildingPolygon extends MapDisplayObject {

	public long buildingId;

	public long cfId;

	public MapDisplayBuildingPolygon(long buildingId, long cfId) {
		this.buildingId = buildingId;
		this.cfId = cfId;
	}
}
