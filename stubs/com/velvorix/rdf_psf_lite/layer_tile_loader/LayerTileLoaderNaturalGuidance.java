// Stand-in of the host map library's natural guidance layer.
package com.velvorix.rdf_psf_lite.layer_tile_loader;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectNaturalGuidancePoint;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class LayerTileLoaderNaturalGuidance extends LayerTileLoaderMapDisplay {

	/** Its table exists. */
	public boolean compiled;

	/** It has no rows. */
	public boolean empty;

	public LayerTileLoaderNaturalGuidance(Connection connection) throws SQLException {
		super("RDFPL_NATURAL_GUIDANCE");
		compiled = connection.getMetaData().getTables(null, null, tableName, null).next();
		if (compiled) {
			try (Statement s = connection.createStatement(); ResultSet r = s.executeQuery("select id from " + tableName)) {
				empty = !r.next();
			}
		}
	}

	public MapDisplayObject newObject(long id, long subId) {
		return new MapDisplayObjectNaturalGuidancePoint(id, (int) subId);
	}
}
