// Stand-in of the host's map library: the map database and its display layers, whose objects are read from the RDFPL_ tables.
package com.velvorix.rdf_psf_lite;

import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderBuilding;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderCartoLine;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderNaturalGuidance;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderPoi;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderPolygon;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.rdf_psf_lite.map_object.MapObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Map {

	public Layers layers = new Layers();

	private Connection connection;

	private int databaseType;

	private LayerTileLoaderMapDisplay roadLinkLayer = new LayerTileLoaderMapDisplay("RDFPL_ROAD_LINK") {
		public MapDisplayObject newObject(long id, long subId) {
			return new MapDisplayObjectRoadLink((int) id);
		}
	};

	public Map(Connection connection, int databaseType) throws SQLException {
		this.connection = connection;
		this.databaseType = databaseType;
		layers.inDisplayOrder.add(roadLinkLayer);
		layers.inDisplayOrder.add(new LayerTileLoaderPolygon());
		layers.inDisplayOrder.add(new LayerTileLoaderCartoLine());
		layers.inDisplayOrder.add(new LayerTileLoaderBuilding());
		layers.inDisplayOrder.add(new LayerTileLoaderPoi());
		layers.inDisplayOrder.add(new LayerTileLoaderNaturalGuidance(connection));
	}

	public PreparedStatement prepareForAnyDB(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	public int getDatabaseType() {
		return databaseType;
	}

	/** One tile (key 0): the layer's objects whose bounding box meets the window. */
	public java.util.Map<Long, List<MapObject>> getMapObjects(LayerTileLoaderMapDisplay layer, double left, double right, double bottom, double top, boolean wait) throws SQLException {
		List<MapObject> tile = new ArrayList<MapObject>();
		try (Statement s = connection.createStatement();
				ResultSet r = s.executeQuery("select id, sub_id, name, geometry from " + layer.tableName)) {
			while (r.next()) {
				MapDisplayObject o = layer.newObject(r.getLong(1), r.getLong(2));
				o.name = r.getString(3);
				String[] numbers = r.getString(4).trim().split("[\\s,]+");
				o.latLonZ = new double[numbers.length];
				for (int i = 0; i < numbers.length; i++) {
					o.latLonZ[i] = Double.parseDouble(numbers[i]);
				}
				double[] box = o.getBoundingBox();
				if (box[0] <= right && box[1] >= left && box[2] <= top && box[3] >= bottom) {
					tile.add(o);
				}
			}
		}
		return Collections.singletonMap(0L, tile);
	}

	/** The road links of that id in the window. */
	public List<MapDisplayObjectRoadLink> findLinkObjects(int linkId, double left, double right, double bottom, double top) throws SQLException {
		List<MapDisplayObjectRoadLink> links = new ArrayList<MapDisplayObjectRoadLink>();
		for (MapObject o : getMapObjects(roadLinkLayer, left, right, bottom, top, true).get(0L)) {
			if (((MapDisplayObjectRoadLink) o).linkId == linkId) {
				links.add((MapDisplayObjectRoadLink) o);
			}
		}
		return links;
	}

	/** The map's display layers, bottom to top. */
	public static class Layers {

		List<LayerTileLoaderMapDisplay> inDisplayOrder = new ArrayList<LayerTileLoaderMapDisplay>();

		public LayerTileLoader getLayerByTableName(String tableName) {
			for (LayerTileLoader layer : inDisplayOrder) {
				if (layer.tableName.equals(tableName)) {
					return layer;
				}
			}
			return null;
		}

		public List<LayerTileLoaderMapDisplay> getLayerTileLoaderMapDisplaysInDisplayOrder() {
			return inDisplayOrder;
		}
	}
}
