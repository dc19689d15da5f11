// Stand-in of the host viewer's map component: renders its workflow elements at once and hands clicks to the layers.
package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MapComponent {

	/** How far from a clicked object a click may land, in degrees (about ten metres). */
	private static final double CLICK_RADIUS = 0.0001;

	private Map map;

	/** The workflow elements by their order. */
	private TreeMap<Integer, List<MDWorkflowElement>> workflow = new TreeMap<Integer, List<MDWorkflowElement>>();

	MapComponent(Map map) {
		this.map = map;
	}

	public void addWorkflowElement(MDWorkflowElement element, int order) {
		workflow.computeIfAbsent(order, o -> new ArrayList<MDWorkflowElement>()).add(element);
	}

	/** Renders every workflow element, in order, into one context. */
	public void repaint() {
		MDContext context = new MDContext();
		try {
			for (List<MDWorkflowElement> elements : workflow.values()) {
				for (MDWorkflowElement element : elements) {
					element.render(context);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Hands the nearest object near the click of each layer with a click listener to that listener. */
	public void click(double lat, double lon) throws SQLException {
		for (LayerTileLoaderMapDisplay layer : map.layers.getLayerTileLoaderMapDisplaysInDisplayOrder()) {
			if (layer.layerWideClickListener == null) {
				continue;
			}
			MapDisplayObject nearest = null;
			for (MapObject o : map.getMapObjects(layer, lon - CLICK_RADIUS, lon + CLICK_RADIUS, lat - CLICK_RADIUS, lat + CLICK_RADIUS, true).get(0L)) {
				MapDisplayObject d = (MapDisplayObject) o;
				if (nearest == null || distance(d, lat, lon) < distance(nearest, lat, lon)) {
					nearest = d;
				}
			}
			if (nearest != null) {
				layer.layerWideClickListener.mouseClicked(nearest, lon, lat, null);
			}
		}
	}

	private static double distance(MapDisplayObject o, double lat, double lon) {
		return Math.hypot(o.latLonZ[0] - lat, o.latLonZ[1] - lon);
	}
}
