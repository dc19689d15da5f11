// Stand-in of the host router's route segment: one link of the route.
package com.velvorix.rdf_psf_lite.router;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;

import java.util.List;

public class RouteSegment {

	public int linkId;

	public List<MapDisplayObjectRoadLink> linkMapObjects;

	public RouteSegment(int linkId, List<MapDisplayObjectRoadLink> linkMapObjects) {
		this.linkId = linkId;
		this.linkMapObjects = linkMapObjects;
	}
}
