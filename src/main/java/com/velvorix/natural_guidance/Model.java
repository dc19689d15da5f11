/*
 * Holds the plugin's natural guidance state and database lookups: the layer it shows, the
 * association chosen by a click, and the associations found along the last calculated route.
 * Controller creates it in init2 and registers it as a route listener, so routeCalculated fills
 * routeGuidanceAssociations while printNaturalGuidanceInfo replaces selectedAssociation;
 * MapRenderer draws both while showFeaturePoint is set. The text lookups prepare their statements
 * on first use through map.prepareForAnyDB and reuse them until Controller.shutdown calls
 * cleanConnections. The constructor also sorts the map's display layers into four type-specific
 * arrays.
 */
package com.velvorix.natural_guidance;

import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoader;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderBuilding;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderCartoLine;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderNaturalGuidance;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderPoi;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderPolygon;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectNaturalGuidancePoint;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.router.GuidanceInfo;
import com.velvorix.rdf_psf_lite.router.RouteListener;
import com.velvorix.rdf_psf_lite.router.RouteSegment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Model implements RouteListener {

	/**
	 * Distance tolerance in NTU below which two points are considered similar.
	 */
	static final double SIMILAR_DISTANCE_TOLERANCE_NTU = 10.0d;

	/** Descriptions of all feature types, loaded on first use. */
	private Map<String, String> featurePointTypeString;

	/** Descriptions of all asso types, loaded on first use. */
	private Map<String, String> assoTypeString;

	/**
	 * Null when the map has no layer for table RDFPL_NATURAL_GUIDANCE; Controller and DisplayPanel
	 * test for that before use.
	 */
	LayerTileLoaderNaturalGuidance naturalGuidanceLayer;

	/** The RDF map. */
	com.velvorix.rdf_psf_lite.Map map;

	/** The plugin's main controller. */
	Controller controller;

	/**
	 * The selectedAssociation, keeps all information to render, and is used in printing
	 * details.
	 */
	Association selectedAssociation;

	/**
	 * Null until the first route arrives; each routeCalculated call replaces it with a fresh list,
	 * so only the latest route's associations are drawn.
	 */
	ArrayList< Association> routeGuidanceAssociations;

	/**
	 * Set through Controller.showFeaturePoint; while false, MapRenderer draws neither the selected
	 * nor the route associations.
	 */
	boolean showFeaturePoint = false;

	com.velvorix.rdf_psf_lite_mapdisplay.Controller rdfDisplayPlugin;

	/**
	 * Array that holds all the POI layers in display order bottom to top (ie, in order of appearance)
	 */
	public LayerTileLoaderMapDisplay[] poiLayers;

	/**
	 * Array that holds all the carto line layers in display order bottom to top (ie, in order of appearance)
	 */
	public LayerTileLoaderMapDisplay[] cartoLineLayers;

	/**
	 * Array that holds all the carto polygon layers in display order bottom to top (ie, in order of appearance)
	 */
	public LayerTileLoaderMapDisplay[] cartoPolygonLayers;

	/**
	 * Array that holds all the building layers in display order bottom to top
	 * (ie, in order of appearance)
	 */
	public LayerTileLoaderMapDisplay[] buildingLayers;

	/* PREPARED STATEMENTS FOR NATURALGUIDE AND OTHER FEATURES */

	private String restrieveAssoNameSql = "select n.name, n.language_code, vpt.phonetic_string"
			+ " from rdf_asso_names ns" + "   join rdf_asso_name n on (ns.name_id = n.name_id)"
			+ "   left outer join vce_asso_name van on (n.name_id = van.name_id)"
			+ "   left outer join vce_phonetic_text vpt" + " on van.phonetic_id = vpt.phonetic_id"
			+ " where ns.asso_id = ?";
	/**
	 * Prepared on the first getAssoNames call, then reused with a new parameter each time, and
	 * closed by cleanConnections.
	 */
	private PreparedStatement restrieveAssoNamePs;


	private String retrieveRouteSpecificNameSql = "select name, language_code, phonetic_string"
			+ " from rdf_feature_point_name fpn"
			+ " join rdf_feature_point_names fpns on (fpn.name_id = fpns.name_id)"
			+ "   left outer join vce_feature_point_name vfn on (fpns.name_id = vfn.name_id)"
			+ "   left outer join vce_phonetic_text vpt on (vfn.phonetic_id = vpt.phonetic_id)"
			+ " where fp_id = ?";
	/**
	 * This and retrievePrepositionPs follow the same pattern: prepared lazily by their getter,
	 * reused, closed at shutdown.
	 */
	private PreparedStatement retrieveRouteSpecificNamePs;

	private String retrievePrepositionString = "select preposition, position, language_code, phonetic_string"
			+ " from rdf_feature_point_prep fpp"
			+ " join rdf_meta_preposition mp on (fpp.preposition_code = mp.preposition_code)"
			+ "   left outer join vce_meta_preposition vmp on (mp.preposition_code = vmp.preposition_code)"
			+ "   left outer join vce_phonetic_text vpt on (vmp.phonetic_id = vpt.phonetic_id)"
			+ " where fp_id = ?";

	private PreparedStatement retrievePrepositionPs;

	/**
	 * These two serve only the loads of the type lookup tables, so each is run again only while no
	 * load has yet succeeded.
	 */
	private PreparedStatement retrieveFeatureTypePs;
	private PreparedStatement retrieveAsssoPs;
	
	/**
	 * This method will be called by Controller when a Natural Guidance split point is clicked.
	 * @throws Exception 
	 */
	protected String printNaturalGuidanceInfo(MapDisplayObjectNaturalGuidancePoint decisionPointObj, boolean dump) throws Exception {
		// Association is built before the assignment, so a throwing constructor leaves the
		// previous selection in place; Controller.mouseClicked then shows the error.
		selectedAssociation = new Association(map, this, decisionPointObj);
		return selectedAssociation.guidanceDump; 
	}
	
	/**
	 * Joins all names of an association into one line, one entry per row. Rows ("A","ENG",null)
	 * and ("B","GER","x") give "A [ENG], B [GER] phonem=x"; no rows give an empty string.
	 */
	protected String getAssoNames(long assoId) throws SQLException {
		String result = "";
		if (restrieveAssoNamePs == null) {
			restrieveAssoNamePs = map.prepareForAnyDB(restrieveAssoNameSql);
		}
		restrieveAssoNamePs.setLong(1, assoId);
		ResultSet r = restrieveAssoNamePs.executeQuery();
		while (r.next()) {
			String name = r.getString(1);
			String lanCode = r.getString(2);
			String phon = r.getString(3);

			result += (result.isEmpty() ? "" : ", ") + name + " ["+lanCode+"]";
			if (phon != null) {
				result += " phonem="+phon;
			}
		}
		r.close();
		return result;
	}
	
	/**
	 * Same scheme as getAssoNames, but each name is quoted and the phonetic part follows a comma:
	 * rows ("A","ENG","x") and ("B","GER",null) give "'A' [ENG], phonem=x, 'B' [GER]".
	 */
	protected String getRouteSpecificName(int fpId) throws SQLException {

		if (retrieveRouteSpecificNamePs == null) {
			retrieveRouteSpecificNamePs = map.prepareForAnyDB(retrieveRouteSpecificNameSql);
		}

		retrieveRouteSpecificNamePs.setLong(1, fpId);
		ResultSet r = retrieveRouteSpecificNamePs.executeQuery();
		String txt = "";
		while (r.next()) {
			String name = r.getString(1);
			String language = r.getString(2);
			String phon = r.getString(3);
			if (!txt.isEmpty()) {
				txt += ", ";
			}
			txt += "'"+name+"'" + " ["+language+"]" ;
			if (phon != null) {
				txt += ", phonem="+phon;
			}
		}
		r.close();
		return txt;
	}
	
	
	/**
	 * Lists each preposition of a feature point with its language and position code, the code also
	 * spelled out by getPositionById; a row ("at", 3, "ENG", null) gives "'at' [ENG] at position 3
	 * (AFTER ATTACHED)".
	 */
	protected String getPrepositions(int fpId) throws SQLException {
		if (retrievePrepositionPs == null) {
			retrievePrepositionPs = map.prepareForAnyDB(retrievePrepositionString);
		}
	
		retrievePrepositionPs.setLong(1, fpId);
		ResultSet r = retrievePrepositionPs.executeQuery();
		String txt = "";
		while (r.next()) {
			String preposition = r.getString(1);
			// JDBC getInt yields 0 for a SQL null, which getPositionById turns into "???".
			int position = r.getInt(2);
			String language = r.getString(3);
			String phon = r.getString(4);
			String positionString = getPositionById(position);
			if (!txt.isEmpty()) {
				txt += ", ";
			}
			txt += "'"+preposition+"'" + " ["+language+"]" + " at position "+position + " ("+positionString+")" ;
			if (phon != null) {
				txt += ", phonem="+phon;
			}
		}
		r.close();
		return txt;
	}

	/**
	 * Codes 1 to 4 have names; any other value, 0 included, gives "???".
	 */
	private String getPositionById(int position) {
		switch (position) {
		case 1:
			return "BEFORE ATTACHED";
		case 2:
			return "BEFORE UNATTACHED";
		case 3:
			return "AFTER ATTACHED";
		case 4:
			return "AFTER UNATTACHED";
		}
		return "???";
	}

	/**
	 * Letters are case-sensitive, so 'j' or any unlisted letter gives "???".
	 */
	protected String getComplexFeatureTypeString(char cfType) {
		switch (cfType) {
		case 'J':
			return "3D Motorway Junction Object";
		case 'R':
			return "Road";
		case 'G':
			return "Group Structure";
		case 'I':
			return "Intersection";
		case 'O':
			return "Object (larger Intersection)";
		}
		return "???";
	}

	protected String getFeatureTypeString(String fpType) throws SQLException {
		
		// Lookup table loaded once, by the first call that succeeds; later changes to rdf_meta are
		// not picked up. An unknown type, or a null one, gives "???".
		if (featurePointTypeString == null) {
			Map<String, String> featureTypes = new HashMap<String, String>();
			
			if (retrieveFeatureTypePs == null) {
				retrieveFeatureTypePs = map.prepareForAnyDB("select attribute, attr_description from rdf_meta where table_name = 'RDF_FEATURE_POINT' and column_name = 'FP_TYPE'");
			}
			ResultSet r = retrieveFeatureTypePs.executeQuery();
			while (r.next()) {
				String featureType = r.getString(1);
				String fpTypeName = r.getString(2);
				// If rdf_meta holds the same attribute twice, the later row's description wins, as
				// HashMap.put overwrites.
				featureTypes.put(featureType, fpTypeName);
			}
			r.close();
			featurePointTypeString = featureTypes;
		}
		String fpName = featurePointTypeString.get(fpType);
		return (fpName == null) ? "???" : fpName;
	}

	/**
	 * Same load-once cache as getFeatureTypeString, for the ASSO_TYPE codes of RDF_ASSO: the map
	 * is filled locally and stored only after all rows were read, so a failed query leaves the
	 * cache unset and the next call retries. Unknown or null types give "???".
	 */
	protected String getAssoTypeString(String assoType) throws SQLException {
		if (assoTypeString == null) {
			Map<String, String> assoTypes = new HashMap<String, String>();
			if (retrieveAsssoPs == null) {
				retrieveAsssoPs = map.prepareForAnyDB("select attribute, attr_description from rdf_meta where table_name = 'RDF_ASSO' and column_name = 'ASSO_TYPE'");
			}
			ResultSet r = retrieveAsssoPs.executeQuery();
			while (r.next()) {
				String type = r.getString(1);
				String assoTypeName = r.getString(2);
				assoTypes.put(type, assoTypeName);
			}
			r.close();
			assoTypeString = assoTypes;
		}		
		String assoTypeName = assoTypeString.get(assoType);
		return (assoTypeName == null) ? "???" : assoTypeName;
	}

	/**
	 * Reads the layer list of map.layers once; layers added afterwards are not seen by these
	 * arrays or by naturalGuidanceLayer.
	 */
	public Model(Controller controller, Properties userSessionState, com.velvorix.rdf_psf_lite.Map map, com.velvorix.rdf_psf_lite_mapdisplay.Controller rdfDisplayPlugin)
			throws Exception {
		this.controller = controller;
		this.map = map;
		this.rdfDisplayPlugin = rdfDisplayPlugin;

		LayerTileLoader ngl = map.layers.getLayerByTableName("RDFPL_NATURAL_GUIDANCE");
		
		if (ngl != null) {
			// The cast expects the layer for that table to be a LayerTileLoaderNaturalGuidance;
			// any other type throws ClassCastException, which fails Controller.init2.
			naturalGuidanceLayer = (LayerTileLoaderNaturalGuidance) ngl;
		}
		List<LayerTileLoaderMapDisplay> poiLayersTemp = new ArrayList<LayerTileLoaderMapDisplay>();
		List<LayerTileLoaderMapDisplay> cartoLineLayersTemp = new ArrayList<LayerTileLoaderMapDisplay>();
		List<LayerTileLoaderMapDisplay> cartoPolygonLayersTemp = new ArrayList<LayerTileLoaderMapDisplay>();
		List<LayerTileLoaderMapDisplay> buildingLayersTemp = new ArrayList<LayerTileLoaderMapDisplay>();

		// The else-if chain puts each layer in at most one array, tried in the order POI, carto
		// line, polygon, building; any other layer type is ignored. Iteration order is kept, so
		// each array runs bottom to top.
		for (LayerTileLoaderMapDisplay l : map.layers.getLayerTileLoaderMapDisplaysInDisplayOrder()) {
			if (l instanceof LayerTileLoaderPoi) {
				poiLayersTemp.add(l);
			} else if (l instanceof LayerTileLoaderCartoLine) {
				cartoLineLayersTemp.add(l);
			} else if (l instanceof LayerTileLoaderPolygon) {
				cartoPolygonLayersTemp.add(l);
			} else if (l instanceof LayerTileLoaderBuilding) {
				buildingLayersTemp.add(l);
			}
		}

		// A category with no layers yields an empty array, not null.
		poiLayers = new LayerTileLoaderMapDisplay[poiLayersTemp.size()];

		for (int i = 0; i < poiLayers.length; i++) {
			poiLayers[i] = poiLayersTemp.get(i);
		}
		cartoLineLayers = new LayerTileLoaderMapDisplay[cartoLineLayersTemp.size()];

		for (int i = 0; i < cartoLineLayers.length; i++) {
			cartoLineLayers[i] = cartoLineLayersTemp.get(i);
		}
		cartoPolygonLayers = new LayerTileLoaderMapDisplay[cartoPolygonLayersTemp.size()];

		for (int i = 0; i < cartoPolygonLayers.length; i++) {
			cartoPolygonLayers[i] = cartoPolygonLayersTemp.get(i);
		}
		buildingLayers = new LayerTileLoaderMapDisplay[buildingLayersTemp.size()];

		for (int i = 0; i < buildingLayers.length; i++) {
			buildingLayers[i] = buildingLayersTemp.get(i);
		}
	}

	public void saveSessionState() {}

	
	public void hideGuidance(GuidanceInfo guidanceInfo) {}

	
	/**
	 * Called through the listener that Controller.init2 registers with the Router plugin. For each
	 * segment with link objects, a box around its first link is searched, and every guidance point
	 * found whose linkId equals the segment's linkId is tried as an Association for that segment
	 * index.
	 */
	public void routeCalculated(RouteSegment[] routeSegments) throws Exception {
		
		// Replaced before the loop, so an exception thrown midway leaves a list holding only what
		// this route had found so far.
		routeGuidanceAssociations = new ArrayList<Association>();
		
		// loop routeSegments to find guidance points
		for (int i = 0; i < routeSegments.length; i++) {
			
			RouteSegment rs = routeSegments[i];
			
			if (rs.linkMapObjects == null || rs.linkMapObjects.size() == 0) {
				continue;
			}
			
			// Only the first link fixes the box; latLonZ {48.10, 11.50, ...} gives 11.49 to 11.51
			// for the first range passed and 48.09 to 48.11 for the second.
			double p1Approx[] = ((MapDisplayObjectRoadLink) rs.linkMapObjects.get(0)).latLonZ;

			Iterator<List<MapObject>> tiles =  map.getMapObjects(naturalGuidanceLayer, p1Approx[1] - 0.01, p1Approx[1] + 0.01, p1Approx[0] - 0.01, p1Approx[0] + 0.01, true).values().iterator();
			while (tiles.hasNext()) {
				for (MapObject o : tiles.next()) {
					// Every object from this layer is cast to a guidance point; one of another
					// type would throw ClassCastException out of routeCalculated.
					MapDisplayObjectNaturalGuidancePoint mo  = (MapDisplayObjectNaturalGuidancePoint) o;
					if (mo.linkId == rs.linkId) {
						// point found on the route segment's link -> try to create an Association
						try {
							routeGuidanceAssociations.add(new Association(map, this, mo, routeSegments, i));
						} catch (Exception e) {
							// Only exceptions whose message starts with "Natural Guidance
							// Association" are skipped, so that point adds no entry; a null
							// message or any other text is rethrown and ends the whole call.
							if (e.getMessage() != null && e.getMessage().startsWith("Natural Guidance Association")) {
								// an Exception with this message is expected here, so we just ignore it
							} else {
								throw e;
							}
						}
					}
				}
			}
		}
	}

	public void showGuidance(RouteSegment[] routeSegments, int guidanceRouteSegmentIndex, GuidanceInfo guidanceInfo)
			throws Exception {
	}

	/**
	 * closePs skips null fields, so statements never prepared need no care. A close that throws
	 * ends the sequence there, and Controller.shutdown logs the exception.
	 */
	public void cleanConnections() throws SQLException {
		closePs(restrieveAssoNamePs);
		closePs(retrieveRouteSpecificNamePs);
		closePs(retrievePrepositionPs);
		closePs(retrieveFeatureTypePs);
		closePs(retrieveAsssoPs);
		closePs(retrieveAssoAttributesPs);
		closePs(retrieveAssoFeaturePointsPs);
		closePs(retrieveAssoLinksPs);
		closePs(retrieveAssoPoisPs);
		closePs(retrieveAssoCartoPolygonsPs);
		closePs(retrieveAssoCartoLinesPs);
		closePs(retrieveAssoBuildingsPs);
		closePs(retrieveAssoComplexFeaturesPs);
		closePs(retrieveRouteFeaturePointsPs);
		closePs(retrieveRouteFeaturePointNamePs);
		closePs(retrieveRoutePrepositionPs);
		closePs(retrieveRouteAssoLinksPs);
		closePs(retrieveRouteAssoPoisPs);
		closePs(retrieveRouteAssoCartoPolygonsPs);
		closePs(retrieveRouteAssoCartoLinesPs);
		closePs(retrieveRouteAssoBuildingsPs);
		closePs(retrieveRouteAssoComplexFeaturesPs);
		closePs(retrieveGroupedStructureBuildingsPs);
	}
	
	private void closePs(PreparedStatement ps) throws SQLException {
		if (ps != null) {
			ps.close();
		}
	}

	/**
	 * Model never assigns these itself; cleanConnections closes each one that is not null at
	 * shutdown.
	 */
	public PreparedStatement retrieveAssoAttributesPs;
	public PreparedStatement retrieveAssoFeaturePointsPs;
	public PreparedStatement retrieveAssoLinksPs;
	public PreparedStatement retrieveAssoPoisPs;
	public PreparedStatement retrieveAssoCartoPolygonsPs;
	public PreparedStatement retrieveAssoCartoLinesPs;
	public PreparedStatement retrieveAssoBuildingsPs;
	public PreparedStatement retrieveAssoComplexFeaturesPs;
	public PreparedStatement retrieveRouteFeaturePointsPs;
	public PreparedStatement retrieveRouteFeaturePointNamePs;
	public PreparedStatement retrieveRoutePrepositionPs;
	public PreparedStatement retrieveRouteAssoLinksPs;
	public PreparedStatement retrieveRouteAssoPoisPs;
	public PreparedStatement retrieveRouteAssoCartoPolygonsPs;
	public PreparedStatement retrieveRouteAssoCartoLinesPs;
	public PreparedStatement retrieveRouteAssoBuildingsPs;
	public PreparedStatement retrieveRouteAssoComplexFeaturesPs;
	public PreparedStatement retrieveGroupedStructureBuildingsPs;
	
}
