/*
 * Starts the example viewer over stubs/sample_rdf.sql with the natural guidance plug-in, then
 * checks what the plug-in prints, logs and draws after map clicks, routes, data edits and panel
 * clicks. System.out and the log4j root logger both write into one byte buffer, and output() reads
 * that buffer and empties it, so each check sees only what came out since the last read. update()
 * edits the same in-memory database the plug-in reads, so the next click or route sees the change.
 * displayPanel() and the model fields give direct access to the controller's state.
 */
package com.velvorix.natural_guidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velvorix.RDF_Viewer.ExampleStart;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.Map;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs the plug-in in the example start's viewer over stubs/sample_rdf.sql. */
public class NaturalGuidanceTest {

	/**
	 * Kept before any test swaps the stream, so stop() can put the console back.
	 */
	private PrintStream systemOut = System.out;

	/** What the viewer, the stand-in renderer and the log print. */
	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	private RDFViewerComponent viewer;

	/**
	 * The registered plug-in; the tests read its model and its private panel directly.
	 */
	private Controller controller;

	@Before
	public void start() throws Exception {
		System.setOut(new PrintStream(out, true));
		// Log events go into the same buffer, so logged and printed lines can be matched together
		// by one output() call.
		Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), out));
		// Each test gets a new viewer on a new unnamed in-memory database, so the rows one test
		// updates or deletes are gone in the next.
		viewer = ExampleStart.start("stubs/sample_rdf.sql");
		// The cast holds because ExampleStart registers this package's Controller under this name.
		controller = (Controller) viewer.getPluginByName("Natural Guidance");
	}

	@After
	public void stop() {
		System.setOut(systemOut);
		// This removes every appender on the root logger, not just the one start() added.
		Logger.getRootLogger().removeAllAppenders();
	}

	/**
	 * Reading also clears the buffer; a call whose result is dropped is there only to discard
	 * earlier output.
	 */
	private String output() {
		String s = out.toString();
		out.reset();
		return s;
	}

	/**
	 * Values bind to the placeholders in order, JDBC parameters being 1-based, so values[0] fills
	 * the first "?".
	 */
	private void update(String sql, Object... values) throws Exception {
		PreparedStatement ps = viewer.getMap().prepareForAnyDB(sql);
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		ps.executeUpdate();
	}

	private DisplayPanel displayPanel() throws Exception {
		// The panel field is private; renaming it makes every test that uses this helper fail with
		// NoSuchFieldException.
		Field f = Controller.class.getDeclaredField("displayPanel");
		f.setAccessible(true);
		return (DisplayPanel) f.get(controller);
	}

	/**
	 * The Router plug-in hands the route to each listener and then repaints, so guidance text and
	 * render lines reach the buffer.
	 */
	private void route(int... linkIds) {
		((com.velvorix.router_gui.Controller) viewer.getPluginByName("Router")).calculateRoute(linkIds);
	}

	@Test
	public void loadingSortsTheLayersAndListensToTheNaturalGuidanceLayer() {
		Model model = controller.model;
		assertSame(controller, model.naturalGuidanceLayer.layerWideClickListener);
		// The map builds exactly one layer of each of these four kinds, so each array the model
		// sorted out has one entry.
		assertEquals(1, model.poiLayers.length);
		assertEquals(1, model.cartoLineLayers.length);
		assertEquals(1, model.cartoPolygonLayers.length);
		assertEquals(1, model.buildingLayers.length);
		viewer.pluginWindowShow("Natural Guidance");
		assertTrue(output().contains("Window 'Natural Guidance' shown"));
	}

	@Test
	public void loadingWithoutTheRouterPluginFails() throws Exception {
		// No schema or data is loaded; only the failure of start() matters here.
		viewer = new RDFViewerComponent(new Map(DriverManager.getConnection("jdbc:h2:mem:"), 0));
		viewer.addPlugin("RDF Display", new com.velvorix.rdf_psf_lite_mapdisplay.Controller());
		viewer.addPlugin("Road Signs and Signals", new com.velvorix.roadsignsignal.RoadSignSignalPluginGUI());
		viewer.addPlugin("Natural Guidance", new Controller());
		try {
			viewer.start();
			// AssertionError is an Error, not an Exception, so the catch below lets it through and
			// the test fails.
			throw new AssertionError("started without the Router plugin");
		} catch (Exception e) {
			assertEquals("Plugin Natural Guidance requires 'Router' plugin", e.getMessage());
		}
	}

	@Test
	public void clickReportsAndDrawsTheAssociation() throws Exception {
		// The map component hands the nearest object within 0.0001 degrees of this point to the
		// layer's click listener.
		viewer.getMapComponent().click(48.1, 11.5019);
		String s = output();
		assertTrue(s, s.contains("Association 1 type NG (Natural Guidance)"));
		assertTrue(s, s.contains("Association names: St. Mary's Church [ENG] phonem=seInt \"mE@riz \"tS3rtS, Marienkirche [GER]"));
		assertTrue(s, s.contains("visibility=1 (Clearly Visible), seasonal dependency=N (No Seasonal Dependency Defined), relative distance=1 (Relative Close to the Guidance Location), calc importance=80"));
		assertTrue(s, s.contains("Guidance Point Id 1000 (red) type GP (Guidance Point)\n  at link 100, side R"));
		assertTrue(s, s.contains("Guidance preposition: 'after' [ENG] at position 2 (BEFORE UNATTACHED), phonem=\"Aft@r"));
		assertTrue(s, s.contains("Guidance Route Specific Name: 'the church' [ENG], phonem=D@ \"tS3rtS"));
		assertTrue(s, s.contains("type RG (Route Guidance Point) --> this is a point on the Destination Link"));
		assertTrue(s, s.contains("Asso CF Id 600 type G (Group Structure) (light gray)\n    Buildings[410,411]"));
		// Most entries leave out the coordinates, so only kind, label and colour are matched; the
		// last one includes them, where printf with %.5f turns 48.1 into 48.10000.
		for (String drawn : new String[] { "polyline 'Church Park(300)' #00FF00", "polyline 'Mill Creek(301)' #00FF00",
				"polyline 'Rectory(411)' #FF00FF", "polyline 'St. Mary's Church(400)' #FF00FF", "polyline '101' #000000",
				"point 'Church Cafe(7000)' #FFC800", "point 'FP#1001' #FFFFFF",
				"point 'church:'the church' [ENG], phonem=D@ \"tS3rtS' #FF0000 at 48.10000 11.50190" }) {
			assertTrue(drawn, s.contains("render " + drawn));
		}
		// A click on an association switches the drawing checkbox on.
		assertTrue(displayPanel().showFeaturePointChkBox.isSelected());
	}

	@Test
	public void clickOnAnAssociationWithoutRowIsReportedAndTheViewerGoesOn() throws Exception {
		// The test expects this click to end in the plug-in's error message, not in an exception
		// out of click().
		viewer.getMapComponent().click(48.0981, 11.502);
		assertTrue(output().contains("Error message: Error showing natural guidance info"));
		// The same good click as in the other tests must still report, so the failure above left
		// the plug-in usable.
		viewer.getMapComponent().click(48.1, 11.5019);
		assertTrue(output().contains("Association 1 type NG"));
	}

	@Test
	public void theReportSpellsOutKnownCodesAndMarksUnknownOnes() throws Exception {
		viewer.getMapComponent().click(48.1, 11.5019);
		assertTrue(output().contains("(Clearly Visible)"));
		// Every update here has no where clause except the one on rdf_cf, so the new codes reach
		// all rows; each value lies outside the codes the report spells out.
		update("update rdf_asso_natural_guidance set visibility = ?, seasonal_dependency = ?, relative_distance = ?", 7, "X", 5);
		update("update rdf_asso set asso_type = ?", "ZZ");
		update("update rdf_meta_preposition set position = ?", 9);
		update("update rdf_cf set cf_type = ? where cf_type = ?", "Q", "I");
		viewer.getMapComponent().click(48.1, 11.5019);
		String s = output();
		for (String unknown : new String[] { "type ZZ (???)", "visibility=7 (???)", "seasonal dependency=X (???)",
				"relative distance=5 (???)", "at position 9 (???)", "type Q (???)" }) {
			assertTrue(unknown, s.contains(unknown));
		}
	}

	@Test
	public void theDrawingCheckboxStopsTheDrawingAndRefusesAnEmptySelection() throws Exception {
		DisplayPanel panel = displayPanel();
		panel.showFeaturePointChkBox.doClick();
		assertFalse(panel.showFeaturePointChkBox.isSelected());
		// The expected text must match the plug-in's message character for character.
		assertTrue(output().contains("Error message: No Natural Guidance loaction selected"));

		viewer.getMapComponent().click(48.1, 11.5019);
		// Drops the click's report so that only the repaint's output is checked below.
		output();
		panel.showFeaturePointChkBox.doClick();
		viewer.getMapComponent().repaint();
		// Repaint renders every workflow element, so no render line means no element drew
		// anything.
		assertFalse(output().contains("render"));
	}

	@Test
	public void panelControlsReachTheOtherPlugins() throws Exception {
		DisplayPanel panel = displayPanel();
		// Assumes the first child of the panel is the JPanel holding the buttons; any other layout
		// gives a ClassCastException.
		for (Component c : ((JPanel) panel.getComponent(0)).getComponents()) {
			// The drawing checkbox is skipped because clicking it without a selection only prints
			// an error.
			if (c instanceof AbstractButton && c != panel.showFeaturePointChkBox) {
				((AbstractButton) c).doClick();
			}
		}
		String s = output();
		assertTrue(s, s.contains("RDF Display: highlight layer RDFPL_NATURAL_GUIDANCE"));
		assertTrue(s, s.contains("Road Signs and Signals: natural guidance signs/signals shown: true"));
	}

	@Test
	public void shutdownClosesEveryStatementTheModelOpened() throws Exception {
		viewer.getMapComponent().click(48.1, 11.5019);
		route(100, 101, 102);
		viewer.shutdown();
		// Only fields declared exactly as PreparedStatement are checked; a null field passes, as a
		// statement never prepared needs no closing.
		for (Field f : Model.class.getDeclaredFields()) {
			if (f.getType() == PreparedStatement.class) {
				f.setAccessible(true);
				PreparedStatement ps = (PreparedStatement) f.get(controller.model);
				assertTrue(f.getName(), ps == null || ps.isClosed());
			}
		}
		// These two must be closed and also non-null, since a null here throws where the loop
		// above would accept it.
		assertTrue(controller.model.retrieveAssoAttributesPs.isClosed() && controller.model.retrieveRouteAssoComplexFeaturesPs.isClosed());
	}

	@Test
	public void routeGetsItsGuidanceAndDrawsTheAssociations() {
		route(100, 101, 102);
		String s = output();
		assertTrue(s, s.contains("Route specific Guidance: after the church"));
		assertTrue(s, s.contains("render polyline 'Mill Creek(301)' #00FF00"));
		assertTrue(s, s.contains("render polyline 'Parish Hall(410)' #FF00FF"));
		// The first route association holds the preposition and name joined as the report above
		// showed them.
		assertEquals("after the church", controller.model.routeGuidanceAssociations.get(0).guidanceText);
	}

	@Test
	public void routeGuidanceFollowsThePrepositionPositionAndSkipsPointsWithoutFeaturePointAhead() throws Exception {
		// The entry at index position - 1 is what that preposition position must produce, for
		// example position 3 gives "the churchafter" and position 5 "after ? the church".
		String[] guidance = { "afterthe church", "after the church", "the churchafter", "the church after", "after ? the church" };
		for (int position = 1; position <= 5; position++) {
			update("update rdf_meta_preposition set position = ?", position);
			route(100, 101, 102);
			// One association after each of five routes shows the list is rebuilt for every route
			// rather than added to.
			assertEquals(1, controller.model.routeGuidanceAssociations.size());
			assertEquals(guidance[position - 1], controller.model.routeGuidanceAssociations.get(0).guidanceText);
		}
		assertFalse(output().contains("Error message"));

		// With no preposition rows left the guidance is the route specific name alone.
		update("delete from rdf_feature_point_prep");
		route(100, 101, 102);
		assertEquals("the church", controller.model.routeGuidanceAssociations.get(0).guidanceText);
	}
}
