/*
 * Collects the map objects tied to one natural-guidance association and draws them as a
 * highlighted overlay. Each constructor takes the association id from the decision point and runs
 * a fixed series of queries for its links, POIs, carto polygons and lines, buildings and
 * grouped-structure buildings. For each returned id it scans the loaded map layers in a window
 * around the decision point's bounding box and stores the matching display objects in arrays. The
 * first constructor also reads attributes and feature points into a text dump, while the second
 * picks a feature point on the route ahead and builds the route-specific guidance text. Prepared
 * statements are created on first use, cached on the shared Model and rebound for later instances;
 * render then paints whatever the constructor gathered.
 */
package com.velvorix.natural_guidance;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayBuildingPolygon;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectCartoLink;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectCartoPolygon;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectNaturalGuidancePoint;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPoi;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.rdf_psf_lite.map_object.MapObject;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.router.RouteSegment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the objects of a single association; the fields are filled in a constructor and then read
 * by render.
 */
public class Association {
	/**
	 * Supplies the association id, the default guidance name and the bounding box that every
	 * window search below is built from.
	 */
	MapDisplayObjectNaturalGuidancePoint decisionPointObj;
	/**
	 * This array and the four after it are copied from temporary lists in both constructors, so
	 * they are empty, not null, when no rows match.
	 */
	MapDisplayObjectRoadLink[] assoLinks;
	MapDisplayObjectPoi[] assoPois;
	MapDisplayObjectCartoPolygon[] assoCartos;
	MapDisplayObjectCartoLink[] assoCartoLines;
	MapDisplayBuildingPolygon[] assoBuildings;
	/**
	 * Buildings of complex features of type G, matched by complex feature id as well as building
	 * id.
	 */
	List<MapDisplayBuildingPolygon> assoBuildingsGroup;
	/**
	 * Flat pairs: entry 2*i is the latitude and 2*i+1 the longitude of the point named at index i
	 * in otherFeaturePointsName; only the first constructor fills these, so they stay null in the
	 * route constructor.
	 */
	List<Double> otherFeaturePointsLatLon;
	List<String> otherFeaturePointsName;
	/**
	 * Latitude and longitude in degrees of the GP feature point; stays null when no GP row exists,
	 * and render then skips it.
	 */
	double[] assoPointLatLon;
	String assoPointName;
     /**
      * Starts as the decision point name; the first constructor replaces it with a non-empty
      * route-specific name, the second with the composed preposition-and-name text.
      */
     String guidanceText;
     /**
      * Multi-line text report; only the first constructor sets it.
      */
     String guidanceDump;

	/**
	 * Used to prepare statements and to fetch display objects from tile layers by window.
	 */
	private Map map;
	/**
	 * Shared state: cached prepared statements, code-to-text lookups, the layer lists searched by
	 * the find methods and the controller.
	 */
	private Model model;

	/**
	 * One color per object category; building and grouped-structure colors are the same, so
	 * grouped buildings are told apart only by the wider stroke.
	 */
	private static final Color 
		ASSO_LINK_COLOR = Color.BLACK, 
		ASSO_POI_COLOR = Color.ORANGE,
		ASSO_CARTO_COLOR = Color.GREEN,
		ASSO_BUILDING_COLOR = Color.MAGENTA,
		FP_POINT_COLOR = Color.RED,
		OTHER_FP_POINT_COLOR = Color.WHITE,
		GROUP_STRUCT_COLOR = Color.MAGENTA
		;

	/**
	 * Width 6 for most objects and width 8 for grouped-structure buildings.
	 */
	private static final Stroke LINK_STROKE = new BasicStroke(6),
			LINK_STROKE8 = new BasicStroke(8)
			;


	/**
	 * Builds the full diagnostic view: attributes, every feature point and all associated objects,
	 * with each step also written to the text dump. Any SQL error or lookup failure propagates as
	 * an exception and no object is produced.
	 */
	public Association(Map map, Model model, MapDisplayObjectNaturalGuidancePoint decisionPointObj) throws Exception
		{

		this.map = map;
		this.model = model;
		this.decisionPointObj = decisionPointObj;

		// Every query in this constructor is bound to this id.
		long assoId = decisionPointObj.assoId;

	
		StringBuffer b = new StringBuffer();



		b.append("-----------------------------\n\n\n");
		
		ResultSet rs;
		

		// association attributes

		String s = "select asso_type, direction, visibility, seasonal_dependency, relative_distance, calc_importance "
			+"from rdf_asso a "
			+"join rdf_asso_natural_guidance g on a.asso_id = g.asso_id "
			+"where a.asso_id = ?"
			;

		// The statement is prepared once and cached on the model; later instances only rebind the
		// id, so the SQL text in s is used only by the first instance.
		if (model.retrieveAssoAttributesPs == null)
			model.retrieveAssoAttributesPs = map.prepareForAnyDB(s);

		model.retrieveAssoAttributesPs.setLong(1, assoId);
		rs = model.retrieveAssoAttributesPs.executeQuery();

		try {
			// Only the first row is read.
			rs.next();
			String assoType = rs.getString(1);
			String direction = rs.getString(2);
			int visibility = rs.getInt(3);
			String seasonalDependency = rs.getString(4);
			int relativeDistance = rs.getInt(5);
			int calcImportance = rs.getInt(6);
			
			String assoTypeString = model.getAssoTypeString(assoType);

			b.append("\nAssociation "+decisionPointObj.assoId+" type "+assoType+" ("+assoTypeString+")\n");
			b.append("  Association names: "+model.getAssoNames(assoId)+"\n");
			// Coded values are shown with a label, unknown codes as "???"; for example visibility
			// 2, seasonal dependency "N" and relative distance 1 give "Partly Visible", "No
			// Seasonal Dependency Defined" and "Relative Close to the Guidance Location".
			b.append("  Direction="+direction
				+" (driving direction on origin link), visibility="+visibility
					+" ("+(visibility==1? "Clearly Visible" : visibility==2? "Partly Visible" : visibility==3 ? "Not Visible But Relevant" : "???")+")"
				+", seasonal dependency="+seasonalDependency
					+" ("+(seasonalDependency.equals("N")? "No Seasonal Dependency Defined" : seasonalDependency.equals("Y")? "Seasonal Dependency Applies" : "???")+")" 
				+", relative distance="+relativeDistance
					+" ("+(relativeDistance==1 ? "Relative Close to the Guidance Location" : relativeDistance==2? "Relative Distant from Guidance Location" : "???")+")"
				+", calc importance="+calcImportance
				+"\n");
		}
		finally {
			// The finally block closes the result set even when a getter throws.
			if (rs!=null) rs.close();
		}


		// association points

		s = "select fp.fp_id, link_id, fp_type, side, lat, lon from rdf_feature_point fp, rdf_asso_feat_point afp, rdf_asso a "+
			"where fp.fp_id = afp.fp_id and afp.asso_id = a.asso_id and a.asso_id = ?";

		if (model.retrieveAssoFeaturePointsPs == null)
			model.retrieveAssoFeaturePointsPs = map.prepareForAnyDB(s);

		model.retrieveAssoFeaturePointsPs.setLong(1, assoId);

		ResultSet fpRs = model.retrieveAssoFeaturePointsPs.executeQuery();
		try {

			// Created fresh here and filled in step with each other, one name per two coordinates.
			otherFeaturePointsLatLon = new ArrayList<Double>();
			otherFeaturePointsName   = new ArrayList<String>();

			String preposition = null;

			// Default text; it is overwritten by each later non-empty route-specific name, so the
			// last one in row order wins.
			guidanceText = decisionPointObj.name;

			while (fpRs.next()) {

				int fpId = fpRs.getInt(1),
					fpLinkId = fpRs.getInt(2);
				String fpType = fpRs.getString(3),
				       side = fpRs.getString(4);

				int lat = fpRs.getInt(5),
				    lon = fpRs.getInt(6);

				String fpTypeString = model.getFeatureTypeString(fpType);

				// A GP row sets the red guidance point; with several GP rows the last one read is
				// kept.
				if (fpType.equals("GP")) {
					b.append("\nGuidance Point Id "+fpId+" (red) type "+fpType+" ("+fpTypeString+")\n");
					b.append("  at link "+fpLinkId+", side "+side+"\n");

					// Coordinates are stored as integers in hundred-thousandths of a degree, so
					// 4812345 becomes 48.12345.
					assoPointLatLon = new double[] {lat/100000.0, lon/100000.0};
					assoPointName = decisionPointObj.name; // this is plain guidance text

				}
				else {

					// Rows of type RG get an extra note in the dump; every non-GP row is otherwise
					// handled the same way.
					b.append("\nAssociated Feature Point Id "+fpId+" (white) type "+fpType+" ("+fpTypeString+")"+(fpType.equals("RG")? " --> this is a point on the Destination Link" : "")+"\n");
					b.append("  at link "+fpLinkId+", side "+side+"\n");

					// The preposition is only written to the dump here; the guidance text is not
					// built from it in this constructor.
					preposition = model.getPrepositions(fpId);
					b.append("  Guidance preposition: "+preposition+"\n");

					String specName = model.getRouteSpecificName(fpId);
					b.append("  Guidance Route Specific Name: "+specName+"\n");

					// An empty specific name leaves the current guidance text unchanged.
					if (!specName.isEmpty())
						guidanceText = specName;


					// Latitude first, then longitude, matching the index scheme that render reads.
					otherFeaturePointsLatLon.add(new Double(lat/100000.0));
					otherFeaturePointsLatLon.add(new Double(lon/100000.0));
					otherFeaturePointsName.add("FP#"+fpId);


				}

			}
		}
		finally {
			if (fpRs!=null) fpRs.close();
		}


		// links

		b.append("\nAssociated Links: (black) --> this is the Origin Link\n");

		if (model.retrieveAssoLinksPs == null)
			model.retrieveAssoLinksPs = map.prepareForAnyDB("select link_id from rdf_asso_link where asso_id = ?");

		model.retrieveAssoLinksPs.setLong(1, assoId);
		rs = model.retrieveAssoLinksPs.executeQuery();

		// Matches are gathered in a list because the number of display objects per link id is not
		// known in advance.
		List<MapDisplayObjectRoadLink> assoLinksTemp = new ArrayList<MapDisplayObjectRoadLink>();

		while (rs.next()) {
			int aLinkId = rs.getInt(1);
			b.append("  Asso Link Id "+aLinkId+"\n");

			// I just check buffer of 0.01 degree around association bounding box, this should just work

			double[] bbox = decisionPointObj.getBoundingBox();

			// The bounding box is read as left, right, bottom, top, and each side is widened by
			// 0.01; for example a box of 11.50, 11.52, 48.10, 48.11 gives the window 11.49 to
			// 11.53 and 48.09 to 48.12. Every object returned for the id is kept.
			for (MapDisplayObjectRoadLink l : map.findLinkObjects(aLinkId, bbox[0]-0.01, bbox[1]+0.01, bbox[2]-0.01, bbox[3]+0.01))
				assoLinksTemp.add(l);
		}
		rs.close();

		// The list is copied into the array that render iterates.
		assoLinks = new MapDisplayObjectRoadLink[assoLinksTemp.size()];
		for (int i=0; i<assoLinks.length; i++)
			assoLinks[i] = assoLinksTemp.get(i);


		// pois

		b.append("\nAssociated POIs: (orange)\n");

		if (model.retrieveAssoPoisPs == null)
			model.retrieveAssoPoisPs = map.prepareForAnyDB("select poi_id from rdf_asso_poi where asso_id = ?");

		model.retrieveAssoPoisPs.setLong(1, assoId);
		rs = model.retrieveAssoPoisPs.executeQuery();

		List<MapDisplayObjectPoi> pois = new ArrayList<MapDisplayObjectPoi>();

		while (rs.next()) {
			int poiId = rs.getInt(1);
			b.append("  Asso POI Id "+poiId+"\n");

			// I just check buffer of 0.01 degree around association bounding box, this should just work

			double[] bbox = decisionPointObj.getBoundingBox();

			// The POI search goes through the POI layers and keeps objects whose POI id equals
			// poiId.
			for (MapDisplayObjectPoi poi : findPoiObjects(poiId, bbox[0]-0.01, bbox[1]+0.01, bbox[2]-0.01, bbox[3]+0.01))
				pois.add(poi);
		}
		rs.close();

		assoPois = new MapDisplayObjectPoi[pois.size()];
		for (int i=0; i<assoPois.length; i++)
			assoPois[i] = pois.get(i);


		// cartos

		b.append("\nAssociated Carto polygons: (green)\n");

		// With database type 4 the order-by columns are qualified with the table aliases,
		// otherwise they are left bare; since the statement is cached, the form chosen at first
		// preparation is reused.
		if (model.retrieveAssoCartoPolygonsPs == null)
		model.retrieveAssoCartoPolygonsPs = map.prepareForAnyDB("select c.carto_id, f.face_id from rdf_asso_carto c, rdf_carto_face f, rdf_face_link l "+
			"where c.carto_id = f.carto_id and f.face_id = l.face_id and asso_id = ? order by "+(map.getDatabaseType() == 4?"c.":"")+"carto_id, "+(map.getDatabaseType() == 4?"f.":"")+"face_id");

		model.retrieveAssoCartoPolygonsPs.setLong(1, assoId);
		rs = model.retrieveAssoCartoPolygonsPs.executeQuery();

		List<MapDisplayObjectCartoPolygon> cartosTemp = new ArrayList<MapDisplayObjectCartoPolygon>();
		// Starting at -1 makes the first row print a header; because rows are ordered by carto id,
		// each id's header is printed once, so rows (7,1), (7,2), (9,3) print 7 and then 9.
		int prevCartoId = -1;

		while (rs.next()) {
			int cartoId = rs.getInt(1),
				faceId = rs.getInt(2);

			if (cartoId != prevCartoId)
				b.append("  Asso Carto Id "+cartoId+" (green)\n");
			prevCartoId = cartoId;

			// I just check buffer of 0.01 degree around association bounding box, this should just work

			double[] bbox = decisionPointObj.getBoundingBox();

			// Each carto and face pair is searched on its own, matching both ids.
			for (MapDisplayObjectCartoPolygon c : findCartoPolygonObjects(cartoId, faceId, bbox[0]-0.01, bbox[1]+0.01, bbox[2]-0.01, bbox[3]+0.01)) // will add one carto polygon for each face!!!
				cartosTemp.add(c);


		}
		rs.close();

		assoCartos = new MapDisplayObjectCartoPolygon[cartosTemp.size()];
		for (int i=0; i<assoCartos.length; i++)
			assoCartos[i] = cartosTemp.get(i);

			
			

			
		// cartos - linestrings


		b.append("\nAssociated Carto lines: (green)\n");

		// The same alias rule as for carto polygons applies to the order-by here.
		if (model.retrieveAssoCartoLinesPs == null)
		model.retrieveAssoCartoLinesPs = map.prepareForAnyDB("select c.carto_id, link_id from rdf_asso_carto c, rdf_carto_link l "+
			"where c.carto_id = l.carto_id and asso_id = ? order by "+(map.getDatabaseType() == 4?"c.":"")+"carto_id, link_id");

		model.retrieveAssoCartoLinesPs.setLong(1, assoId);
		rs = model.retrieveAssoCartoLinesPs.executeQuery();

		List<MapDisplayObjectCartoLink> cartosTemp2 = new ArrayList<MapDisplayObjectCartoLink>();
		// Reset so the first carto line row prints its header.
		prevCartoId = -1;

		while (rs.next()) {
			int cartoId = rs.getInt(1),
				linkId = rs.getInt(2);

			if (cartoId != prevCartoId)
				b.append("  Asso Carto Id "+cartoId+" (green)\n");
			prevCartoId = cartoId;

			// I just check buffer of 0.01 degree around association bounding box, this should just work

			double[] bbox = decisionPointObj.getBoundingBox();

			for (MapDisplayObjectCartoLink c : findCartoLineObjects(cartoId, linkId, bbox[0]-0.01, bbox[1]+0.01, bbox[2]-0.01, bbox[3]+0.01)) // will add one carto line for each link
				cartosTemp2.add(c);


		}
		rs.close();

		assoCartoLines = new MapDisplayObjectCartoLink[cartosTemp2.size()];
		for (int i=0; i<assoCartoLines.length; i++)
			assoCartoLines[i] = cartosTemp2.get(i);
			


		// buildings

		b.append("\nAssociated Buildings: (gray)\n");

		// The order-by here is always alias-qualified, with no switch on database type.
		if (model.retrieveAssoBuildingsPs == null)
		model.retrieveAssoBuildingsPs = map.prepareForAnyDB("select c.building_id from rdf_asso_building c, rdf_building_face f "+
			"where c.building_id = f.building_id and asso_id = ? order by c.building_id, f.face_id");

		model.retrieveAssoBuildingsPs.setLong(1, assoId);
		rs = model.retrieveAssoBuildingsPs.executeQuery();

		List<MapDisplayBuildingPolygon> buildingsTemp = new ArrayList<MapDisplayBuildingPolygon>();
		// Same header logic as for cartos: one header per building id, relying on the order by
		// building id.
		int prevBuildingId = -1;

		while (rs.next()) {
			int buildingId = rs.getInt(1);

			if (buildingId != prevBuildingId)
				b.append("  Asso Building Id "+buildingId+" (gray)\n");
			prevBuildingId = buildingId;

			// I just check buffer of 0.01 degree around association bounding box, this should just work
			double[] bbox = decisionPointObj.getBoundingBox();
			// A complex feature id of 0 turns off the complex feature filter in
			// findBuildingObjects; rows come once per face, and each row repeats the same search
			// by building id.
			buildingsTemp.addAll(findBuildingObjects(buildingId, 0, bbox[0]-0.01, bbox[1]+0.01, bbox[2]-0.01, bbox[3]+0.01)); // will add one building polygon for each face!!!
		}
		rs.close();

		assoBuildings = new MapDisplayBuildingPolygon[buildingsTemp.size()];
		for (int i=0; i<assoBuildings.length; i++)
			assoBuildings[i] = buildingsTemp.get(i);



		// groups

		b.append("\nAssociated Complex Features:\n");

		// Created before the loop so it is empty, not null, when no grouped structure exists.
		assoBuildingsGroup = new ArrayList<MapDisplayBuildingPolygon>();


		if (model.retrieveAssoComplexFeaturesPs == null)
			model.retrieveAssoComplexFeaturesPs = map.prepareForAnyDB("select a.cf_id, cf_type from rdf_asso_cf a join rdf_cf c on (a.cf_id = c.cf_id) where asso_id = ? ");

		model.retrieveAssoComplexFeaturesPs.setLong(1, assoId);
		rs = model.retrieveAssoComplexFeaturesPs.executeQuery();

		while (rs.next()) {

			int cfId = rs.getInt(1);
			String cfType = rs.getString(2);

			// Only type G leads to a building lookup; other complex features are only listed in
			// the dump.
			boolean isGroupStruct = cfType.equals("G");

			// The type label is looked up by the first character of cf_type.
			b.append("  Asso CF Id "+cfId+" type "+cfType+" ("+model.getComplexFeatureTypeString(cfType.charAt(0))+")"+(isGroupStruct?" (light gray)":"")+"\n");

			if (isGroupStruct) {
				
				// The helper appends matches to the group list and returns the building ids joined
				// by commas.
				String buldingIdsString = addBuildingMapObjectsOfGroupedStructure(assoBuildingsGroup, cfId);

				b.append("    Buildings["+buldingIdsString+"]\n");

			}
		}

		rs.close();


		// The dump is fixed here; nothing later in this class appends to it.
		guidanceDump = b.toString();
		
		
		
		
		}


	/**
	 * Builds the view used while following a route: it chooses a feature point that lies on the
	 * links ahead and composes the guidance text, then gathers the same object categories as the
	 * first constructor with its own cached statements. It fills no dump and leaves the feature
	 * point fields null, so render draws neither point type.
	 */
	public Association(Map map, Model model, MapDisplayObjectNaturalGuidancePoint mo, RouteSegment [] routeSegments, int routeSegmentIndex) throws Exception
	{

		decisionPointObj = mo;

		this.map = map;
		this.model = model;



// get an array of linkIds that could be seen by a driver from this intersection

		int[] linksOnRouteAhead = new int[Math.min(20, routeSegments.length - routeSegmentIndex - 1)];
		// The window holds up to 20 links after the current segment; with 30 segments and index 25
		// the length is min(20, 4) = 4, covering segments 26 to 29, and at the last segment the
		// length is 0, so no feature point can match and the constructor throws below.
		for (int i=0; i<linksOnRouteAhead.length; i++)
			linksOnRouteAhead[i] = routeSegments[routeSegmentIndex+1+i].linkId;



		long assoId = decisionPointObj.assoId;

	
		ResultSet rs;
		
// calculate the best Object FP further down on the route
// i.e. we have a list of links the driver will pass and I try to find a feature point that is on one of those links


		String s = "select fp.fp_id, link_id, fp_type from rdf_feature_point fp, rdf_asso_feat_point afp where fp.fp_id = afp.fp_id and afp.asso_id = ? and fp_type <> 'GP'";
		
		// This statement is cached separately from the ones used by the first constructor.
		if (model.retrieveRouteFeaturePointsPs == null)
			model.retrieveRouteFeaturePointsPs = map.prepareForAnyDB(s);
		
		model.retrieveRouteFeaturePointsPs.setLong(1, assoId);

		rs = model.retrieveRouteFeaturePointsPs.executeQuery();

		int fpId = -1;

		// The loop stops at the first row whose link is among the links ahead, so the choice
		// follows result order and not distance along the route.
		while (rs.next() && fpId < 0) {
			int candidateFpId = rs.getInt(1);
			int candidateLinkId = rs.getInt(2);

			for (int l : linksOnRouteAhead)
				if (l == candidateLinkId) {
					fpId = candidateFpId;
					break;
				}

		}
		rs.close();

		// No match means no route-specific guidance can be built, so construction fails.
		if (fpId < 0)
			throw new Exception("Natural Guidance Association asso_id="+assoId+" has no feature point further down the route");

		String guidanceName = decisionPointObj.name;  // set default
		
// get the full name of the feature point (if it exists)		

		s = "select name from rdf_feature_point_name fpn join rdf_feature_point_names fpns on (fpn.name_id = fpns.name_id) where fp_id = ?";
		
		if (model.retrieveRouteFeaturePointNamePs == null)
			model.retrieveRouteFeaturePointNamePs = map.prepareForAnyDB(s);
		
		model.retrieveRouteFeaturePointNamePs.setLong(1, fpId);

		rs = model.retrieveRouteFeaturePointNamePs.executeQuery();

		// Only the first name row is used; without one the decision point name stays.
		if (rs.next())
			guidanceName = rs.getString(1);
		
		rs.close();		
		
		
		
// get the preposition

		s = "select preposition, position from rdf_feature_point_prep fpp join rdf_meta_preposition mp on (fpp.preposition_code = mp.preposition_code) where fp_id = ?";
		
		if (model.retrieveRoutePrepositionPs == null)
			model.retrieveRoutePrepositionPs = map.prepareForAnyDB(s);
		
		model.retrieveRoutePrepositionPs.setLong(1, fpId);

		rs = model.retrieveRoutePrepositionPs.executeQuery();

		// Kept when the feature point has no preposition row: the guidance is then the name alone.
		String preposition = "";  // set default
		// Position 1 is the default, so a missing preposition row puts the empty preposition
		// directly before the name.
		int position = 1;
		if (rs.next()) {
			preposition = rs.getString(1);
			position = rs.getInt(2);
		}


		rs.close();

		String guidance = "?";
		
		// Position chooses the joining; with preposition "near" and name "Tower", 1 gives
		// "nearTower", 2 "near Tower", 3 "Towernear", 4 "Tower near", and any other value "near ?
		// Tower".
		switch (position) 	{
			case 1 : guidance = preposition+guidanceName; break;
			case 2 : guidance = preposition+" "+guidanceName ; break;
			case 3 : guidance = guidanceName+preposition ; break;
			case 4 : guidance = guidanceName+" "+preposition ; break;
			default : guidance = preposition+" ? "+guidanceName ; break;		 	
		}

		guidanceText = guidance; // set guidance!!!
		
		
		// output guidance
		model.controller.logger.info("\nRoute specific Guidance: "+guidance+"\n");

		model.controller.showFeaturePoint(true);
		

		// get links

		if (model.retrieveRouteAssoLinksPs == null)
			model.retrieveRouteAssoLinksPs = map.prepareForAnyDB("select link_id from rdf_asso_link where asso_id = ?");

		// From here on the object gathering mirrors the first constructor, without dump output and
		// without section headers.
		model.retrieveRouteAssoLinksPs.setLong(1, assoId);
		rs = model.retrieveRouteAssoLinksPs.executeQuery();

		List<MapDisplayObjectRoadLink> assoLinksTemp = new ArrayList<MapDisplayObjectRoadLink>();

		while (rs.next()) {
			int aLinkId = rs.getInt(1);

			// I just check buffer of 0.01 degree around association bounding box, this should just work

			double[] bbox = decisionPointObj.getBoundingBox();

			for (MapDisplayObjectRoadLink l : map.findLinkObjects(aLinkId, bbox[0]-0.01, bbox[1]+0.01, bbox[2]-0.01, bbox[3]+0.01))
				assoLinksTemp.add(l);

		}
		rs.close();

		// Copied into the array read by render, empty when no link matched.
		assoLinks = new MapDisplayObjectRoadLink[assoLinksTemp.size()];
		for (int i=0; i<assoLinks.length; i++)
			assoLinks[i] = assoLinksTemp.get(i);


		// pois

		if (model.retrieveRouteAssoPoisPs == null)
			model.retrieveRouteAssoPoisPs = map.prepareForAnyDB("select poi_id from rdf_asso_poi where asso_id = ?");

		model.retrieveRouteAssoPoisPs.setLong(1, assoId);
		rs = model.retrieveRouteAssoPoisPs.executeQuery();

		List<MapDisplayObjectPoi> pois = new ArrayList<MapDisplayObjectPoi>();

		while (rs.next()) {
			int poiId = rs.getInt(1);

			// I just check buffer of 0.01 degree around association bounding box, this should just work

			double[] bbox = decisionPointObj.getBoundingBox();

			for (MapDisplayObjectPoi poi : findPoiObjects(poiId, bbox[0]-0.01, bbox[1]+0.01, bbox[2]-0.01, bbox[3]+0.01))
				pois.add(poi);
		}
		rs.close();

		assoPois = new MapDisplayObjectPoi[pois.size()];
		for (int i=0; i<assoPois.length; i++)
			assoPois[i] = pois.get(i);


		// cartos

		if (model.retrieveRouteAssoCartoPolygonsPs == null)
		model.retrieveRouteAssoCartoPolygonsPs = map.prepareForAnyDB("select c.carto_id, f.face_id from rdf_asso_carto c, rdf_carto_face f, rdf_face_link l "+
			"where c.carto_id = f.carto_id and f.face_id = l.face_id and asso_id = ? order by "+(map.getDatabaseType() == 4?"c.":"")+"carto_id, "+(map.getDatabaseType() == 4?"f.":"")+"face_id");

		model.retrieveRouteAssoCartoPolygonsPs.setLong(1, assoId);
		rs = model.retrieveRouteAssoCartoPolygonsPs.executeQuery();

		List<MapDisplayObjectCartoPolygon> cartosTemp = new ArrayList<MapDisplayObjectCartoPolygon>();

		while (rs.next()) {
			int cartoId = rs.getInt(1),
				faceId = rs.getInt(2);

			// I just check buffer of 0.01 degree around association bounding box, this should just work

			double[] bbox = decisionPointObj.getBoundingBox();

			// Results for one carto and face pair, added in the order the search returns them.
			List<MapDisplayObjectCartoPolygon> cartosForThisCartoId = findCartoPolygonObjects(cartoId, faceId, bbox[0]-0.01, bbox[1]+0.01, bbox[2]-0.01, bbox[3]+0.01);

			for (MapDisplayObjectCartoPolygon c : cartosForThisCartoId) // will add one carto polygon for each face!!!
				cartosTemp.add(c);
		}
		rs.close();

		assoCartos = new MapDisplayObjectCartoPolygon[cartosTemp.size()];
		for (int i=0; i<assoCartos.length; i++)
			assoCartos[i] = cartosTemp.get(i);


// cartos lines
			
		if (model.retrieveRouteAssoCartoLinesPs == null)
		model.retrieveRouteAssoCartoLinesPs = map.prepareForAnyDB("select c.carto_id, link_id from rdf_asso_carto c, rdf_carto_link l where c.carto_id = l.carto_id and asso_id = ? "+
			"order by "+(map.getDatabaseType() == 4?"c.":"")+"carto_id, link_id");

		// Carto line rows are matched by both carto id and link id.
		model.retrieveRouteAssoCartoLinesPs.setLong(1, assoId);
		rs = model.retrieveRouteAssoCartoLinesPs.executeQuery();

		List<MapDisplayObjectCartoLink> cartosTemp2 = new ArrayList<MapDisplayObjectCartoLink>();

		while (rs.next()) {
			int cartoId = rs.getInt(1),
				linkId = rs.getInt(2);

			// I just check buffer of 0.01 degree around association bounding box, this should just work

			double[] bbox = decisionPointObj.getBoundingBox();

			List<MapDisplayObjectCartoLink> cartosForThisCartoId = findCartoLineObjects(cartoId, linkId, bbox[0]-0.01, bbox[1]+0.01, bbox[2]-0.01, bbox[3]+0.01);

			for (MapDisplayObjectCartoLink c : cartosForThisCartoId) // will add one carto line for each link
				cartosTemp2.add(c);
		}
		rs.close();

		assoCartoLines = new MapDisplayObjectCartoLink[cartosTemp2.size()];
		for (int i=0; i<assoCartoLines.length; i++)
			assoCartoLines[i] = cartosTemp2.get(i);

		

		// buildings

		if (model.retrieveRouteAssoBuildingsPs == null)
		model.retrieveRouteAssoBuildingsPs = map.prepareForAnyDB("select c.building_id from rdf_asso_building c, rdf_building_face f "+
			"where c.building_id = f.building_id and asso_id = ? order by c.building_id, f.face_id");

		model.retrieveRouteAssoBuildingsPs.setLong(1, assoId);
		rs = model.retrieveRouteAssoBuildingsPs.executeQuery();

		List<MapDisplayBuildingPolygon> buildingsTemp = new ArrayList<MapDisplayBuildingPolygon>();

		while (rs.next()) {
			int buildingId = rs.getInt(1);

			// I just check buffer of 0.01 degree around association bounding box, this should just work
			double[] bbox = decisionPointObj.getBoundingBox();
			// As in the first constructor, 0 disables the complex feature filter and each face row
			// repeats the search.
			buildingsTemp.addAll(findBuildingObjects(buildingId, 0, bbox[0]-0.01, bbox[1]+0.01, bbox[2]-0.01, bbox[3]+0.01)); // will add one building polygon for each face!!!
		}
		rs.close();

		assoBuildings = new MapDisplayBuildingPolygon[buildingsTemp.size()];
		for (int i=0; i<assoBuildings.length; i++)
			assoBuildings[i] = buildingsTemp.get(i);



		// groups

		assoBuildingsGroup = new ArrayList<MapDisplayBuildingPolygon>();


		if (model.retrieveRouteAssoComplexFeaturesPs == null)
			model.retrieveRouteAssoComplexFeaturesPs = map.prepareForAnyDB("select a.cf_id, cf_type from rdf_asso_cf a join rdf_cf c on (a.cf_id = c.cf_id) where asso_id = ? ");

		model.retrieveRouteAssoComplexFeaturesPs.setLong(1, assoId);
		rs = model.retrieveRouteAssoComplexFeaturesPs.executeQuery();

		while (rs.next()) {

			int cfId = rs.getInt(1);
			String cfType = rs.getString(2);

			boolean isGroupStruct = cfType.equals("G");

			if (isGroupStruct) {
				
				// The returned id list is ignored because this constructor writes no dump.
				addBuildingMapObjectsOfGroupedStructure(assoBuildingsGroup, cfId);

			}
		}

		rs.close();
		
		
	}




/**
 * Looks up the buildings of one complex feature, one row per face, and appends display objects
 * that match both building id and complex feature id to the given list. It returns the ids joined
 * by commas in row order, so a building with two faces appears twice, as in "12,12,15". The cached
 * statement is shared by both constructors.
 */
private String addBuildingMapObjectsOfGroupedStructure(List<MapDisplayBuildingPolygon> assoBuildingsGroup, int cfId)throws Exception {
	
	String buldingIdsString = "";
	
	if (model.retrieveGroupedStructureBuildingsPs == null)
		model.retrieveGroupedStructureBuildingsPs = map.prepareForAnyDB(
			"select c.building_id from rdf_cf_building c, rdf_building_face f "+
			"where c.building_id = f.building_id and c.cf_id = ? order by c.building_id, f.face_id"
			);

	// Complex feature ids are bound as long although they are read as int.
	model.retrieveGroupedStructureBuildingsPs.setLong(1, cfId);

	ResultSet rs = model.retrieveGroupedStructureBuildingsPs.executeQuery();
	while (rs.next()) {
		int buildingId = rs.getInt(1);
		
		// I just check buffer of 0.01 degree around association bounding box, this should just work
		double[] bbox = decisionPointObj.getBoundingBox();
		
		
		// Passing the nonzero complex feature id keeps only polygons that belong to this feature.
		assoBuildingsGroup.addAll(findBuildingObjects(buildingId, cfId, bbox[0]-0.01, bbox[1]+0.01, bbox[2]-0.01, bbox[3]+0.01)); // will add one building polygon for each face!!!
		
		// Adds a comma only before the second and later ids.
		buldingIdsString += (buldingIdsString.isEmpty()?"":",")+buildingId;
		
	}

	rs.close();
	
	return buldingIdsString;
}	
	

	/**
	 * Draw order matters: later calls paint over earlier ones. Carto polygons and lines go first, then
	 * grouped and single buildings, links, POIs and the other feature points; the guidance point
	 * comes last. Every array and group list must be set, which both constructors do.
	 */
	public void render(MDContext context) 
		{

		// Fill and outline use the same color; each label is the object name followed by its id in
		// parentheses.
		for (MapDisplayObjectCartoPolygon o : assoCartos)
			context.renderPolyLine(o.latLonZ, ASSO_CARTO_COLOR, ASSO_CARTO_COLOR, LINK_STROKE, o.name+"("+Long.toString(o.cartoId)+")", 2200, true, 1.0);

		for (MapDisplayObjectCartoLink o : assoCartoLines)
			context.renderPolyLine(o.latLonZ, ASSO_CARTO_COLOR, ASSO_CARTO_COLOR, LINK_STROKE, o.name+"("+Long.toString(o.cartoId)+")", 2200, true, 1.0);
		
		// Grouped buildings are drawn before single buildings, so single buildings paint over them
		// where both appear.
		for (MapDisplayBuildingPolygon o : assoBuildingsGroup)
			context.renderPolyLine(o.latLonZ, GROUP_STRUCT_COLOR, GROUP_STRUCT_COLOR, LINK_STROKE8, o.name+"("+Long.toString(o.buildingId)+")", 2200, true, 1.0);

		for (MapDisplayBuildingPolygon o : assoBuildings)
			context.renderPolyLine(o.latLonZ, ASSO_BUILDING_COLOR, ASSO_BUILDING_COLOR, LINK_STROKE, o.name+"("+Long.toString(o.buildingId)+")", 2200, true, 1.0);

		for (MapDisplayObjectRoadLink o : assoLinks)
			context.renderPolyLine(o.latLonZ, ASSO_LINK_COLOR, ASSO_LINK_COLOR, LINK_STROKE, Integer.toString(o.linkId), 2200, true, 1.0);

		for (MapDisplayObjectPoi o : assoPois)
			context.renderPoint(o.latLonZ[0], o.latLonZ[1], ASSO_POI_COLOR, ASSO_POI_COLOR, LINK_STROKE, o.name+"("+Long.toString(o.poiId)+")", 2200, null);

		// Entries are read as pairs, latitude at 2*i and longitude at 2*i+1, and the loop runs
		// once per name.
		if (otherFeaturePointsLatLon!=null) 
			for (int i=0; i<otherFeaturePointsName.size(); i++)
				context.renderPoint(otherFeaturePointsLatLon.get(2*i), otherFeaturePointsLatLon.get(2*i+1), OTHER_FP_POINT_COLOR, OTHER_FP_POINT_COLOR, LINK_STROKE, otherFeaturePointsName.get(i), 2200, null);

		
		// The guidance point passes 2201 where every other call passes 2200, and its label joins
		// the point name and the guidance text with a colon.
		if (assoPointLatLon != null)
			context.renderPoint(assoPointLatLon[0], assoPointLatLon[1], FP_POINT_COLOR, FP_POINT_COLOR, LINK_STROKE, assoPointName+":"+guidanceText, 2201, null); 		}


	/**
	 * Scans every POI layer that has no generalizeFromLayer, fetches the objects in the window
	 * tile by tile and keeps POI objects whose id equals poiId. Objects of other types are
	 * skipped, and the list is empty when nothing matches.
	 */
	private List<MapDisplayObjectPoi> findPoiObjects(int poiId, double windowLeft, double windowRight, double windowBottom, double windowTop) throws Exception {

		List<MapDisplayObjectPoi> res = new ArrayList<MapDisplayObjectPoi>();

		for (LayerTileLoaderMapDisplay layer : model.poiLayers)
			if (layer.generalizeFromLayer == null)
				for (List<MapObject> tile : map.getMapObjects(layer, windowLeft, windowRight, windowBottom, windowTop, true).values()) {
					for (MapObject o : tile) {
						// This type check lets a POI layer hold other object types without a cast
						// failure.
						if (!(o instanceof MapDisplayObjectPoi))
							continue;
						MapDisplayObjectPoi obj = (MapDisplayObjectPoi)o;
						if (obj.poiId == poiId)
							res.add(obj);
					}
				}

		return res;
	}
	
	
	
// -------------------------------------------------------


	public List<MapDisplayObjectCartoLink> findCartoLineObjects(int cartoId, int linkId, double windowLeft, double windowRight, double windowBottom, double windowTop) throws Exception {

		// Searches the carto line layers with no generalizeFromLayer and keeps objects matching
		// both carto id and link id.
		List<MapDisplayObjectCartoLink> res = new ArrayList<MapDisplayObjectCartoLink>();

		for (LayerTileLoaderMapDisplay layer : model.cartoLineLayers)
			if (layer.generalizeFromLayer == null)
				for (List<MapObject> tile : map.getMapObjects(layer, windowLeft, windowRight, windowBottom, windowTop, true).values()) {
					for (MapObject o : tile) {
						// Each object is cast without a check, so any other type in these layers
						// throws a ClassCastException.
						MapDisplayObjectCartoLink obj = (MapDisplayObjectCartoLink)o;
						if ((cartoId == obj.cartoId) && (linkId == obj.linkId))					
							res.add(obj);
					}
				}

		return res;
	}
	
	
	
// -------------------------------------------------------


	public List<MapDisplayObjectCartoPolygon> findCartoPolygonObjects(int cartoId, int faceId, double windowLeft, double windowRight, double windowBottom, double windowTop) throws Exception {

		// Same scan over the carto polygon layers, keeping objects that match both carto id and
		// face id.
		List<MapDisplayObjectCartoPolygon> res = new ArrayList<MapDisplayObjectCartoPolygon>();

		for (LayerTileLoaderMapDisplay layer : model.cartoPolygonLayers)
			if (layer.generalizeFromLayer == null)
				for (List<MapObject> tile : map.getMapObjects(layer, windowLeft, windowRight, windowBottom, windowTop, true).values()) {
					for (MapObject o : tile) {
						// Unchecked cast, as in the carto line search; a foreign object type
						// throws.
						MapDisplayObjectCartoPolygon obj = (MapDisplayObjectCartoPolygon)o;
						if ((cartoId == obj.cartoId) && (faceId == obj.faceId))					
							res.add(obj);
					}
				}

		return res;
	}


	public List<MapDisplayBuildingPolygon> findBuildingObjects(int buildingId, int cfId, double windowLeft, double windowRight, double windowBottom, double windowTop) throws Exception {

		// Scans the building layers with no generalizeFromLayer and collects polygons of the given
		// building.
		List<MapDisplayBuildingPolygon> res = new ArrayList<MapDisplayBuildingPolygon>();

		for (LayerTileLoaderMapDisplay layer : model.buildingLayers)
			if (layer.generalizeFromLayer == null)
				for (List<MapObject> tile : map.getMapObjects(layer, windowLeft, windowRight, windowBottom, windowTop, true).values()) {
					for (MapObject o : tile) {
						MapDisplayBuildingPolygon obj = (MapDisplayBuildingPolygon)o;
						// A cfId of 0 accepts any building with the right id; a nonzero cfId, for
						// example 5, keeps only polygons whose cfId is also 5.
						if ((buildingId == obj.buildingId) && (cfId == 0 || cfId == obj.cfId))					
							res.add(obj);
					}
				}

		return res;
	}


	
}
