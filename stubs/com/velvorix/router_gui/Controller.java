// Stand-in of the host's "Router" plug-in: no path search, the route's links are its input.
package com.velvorix.router_gui;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.router.RouteListener;
import com.velvorix.rdf_psf_lite.router.RouteSegment;

import java.util.ArrayList;
import java.util.List;

public class Controller implements Plugin {

	private RDFViewerComponent mainComponent;

	private List<RouteListener> routeListeners = new ArrayList<RouteListener>();

	@Override
	public void init2(RDFViewerComponent mainComponent) {
		this.mainComponent = mainComponent;
	}

	public void addRouteListener(RouteListener listener) {
		routeListeners.add(listener);
	}

	/** Builds one route segment a link from the map's road links, hands the route to each listener and repaints the map. */
	public void calculateRoute(int... linkIds) {
		try {
			RouteSegment[] route = new RouteSegment[linkIds.length];
			for (int i = 0; i < linkIds.length; i++) {
				route[i] = new RouteSegment(linkIds[i], mainComponent.getMap().findLinkObjects(linkIds[i], -180, 180, -90, 90));
			}
			for (RouteListener listener : routeListeners) {
				listener.routeCalculated(route);
			}
			mainComponent.getMapComponent().repaint();
		} catch (Exception e) {
			mainComponent.showErrorMessageBox("Error calculating route", e);
		}
	}
}
