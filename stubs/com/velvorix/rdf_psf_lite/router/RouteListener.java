// Stand-in of the host router's route listener.
package com.velvorix.rdf_psf_lite.router;

public interface RouteListener {

	void routeCalculated(RouteSegment[] routeSegments) throws Exception;

	void showGuidance(RouteSegment[] routeSegments, int guidanceRouteSegmentIndex, GuidanceInfo guidanceInfo) throws Exception;

	void hideGuidance(GuidanceInfo guidanceInfo);
}
