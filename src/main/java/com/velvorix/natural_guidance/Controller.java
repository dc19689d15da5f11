package com.velvorix.natural_guidance;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.MapObjectClickListener;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectNaturalGuidancePoint;
import com.velvorix.roadsignsignal.RoadSignSignalPluginGUI;

import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Main controller of the Natural Guidance plugin.
 *<br> 
 * Controller register some windows, creates a Model, and a DisplayPanel.
 */
public class Controller implements Plugin, MapObjectClickListener {

	/** The main plugin controller. Gives access to a lot of Viewer stuff. */
	private RDFViewerComponent mainComponent;

	/** The plugin model */
	Model model;

	/** The panel with controls and information displays */
	private DisplayPanel displayPanel;

	/** The name of this plugin instance. */
	private String name;

	/**
	 * Properties to read/write to userSessionState file. Read in constructor,
	 * changes on user interaction, and at shutdown.
	 */
	private Properties userSessionState;

	/** Routing gui plugin. Set in {@link #init2(RDFViewerComponent)} */
	private com.velvorix.router_gui.Controller routingPlugin;

	RoadSignSignalPluginGUI roadSignSignalPluginGUI;

	Logger logger;

	com.velvorix.rdf_psf_lite_mapdisplay.Controller rdfDisplayPlugin;

	/**
	 * Constructor (init1). Stores the userSession properties.
	 * 
	 * @param name
	 *            The name of this plugin instance.
	 * @param config
	 *            The configuration xml element.
	 * @param userSessionProperties
	 *            The userSession properties.
	 */
	@Override
	public void init1(String name, Element config,
			Properties userSessionProperties) throws Exception {

		this.name = name;
		this.userSessionState = userSessionProperties;

		logger = Logger.getLogger(this.getClass());
		logger.setLevel(Level.ALL);
	}

	/**
	 * (init2) Register some windows, creates a Model, and a DisplayPanel.
	 * 
	 * @param mainComponent
	 *            The main plugin controller. Gives access to a lot of Viewer
	 *            stuff.
	 */
	@Override
	public void init2(RDFViewerComponent mainComponent) throws Exception {

		this.mainComponent = mainComponent;

		// The three lookups run in order and each throws on a missing plugin, so init2 stops
		// before a Model exists if any dependency is absent.
		rdfDisplayPlugin = (com.velvorix.rdf_psf_lite_mapdisplay.Controller) mainComponent
				.getPluginByName("RDF Display");
		if (rdfDisplayPlugin == null) {
			throw new Exception("Plugin " + this.name
					+ " requires 'RDF Display' plugin");
		}

		roadSignSignalPluginGUI = (RoadSignSignalPluginGUI) mainComponent
				.getPluginByName("Road Signs and Signals");
		if (roadSignSignalPluginGUI == null) {
			throw new Exception("Plugin " + this.name
					+ " requires 'Road Signs and Signals' plugin");
		}

		routingPlugin = (com.velvorix.router_gui.Controller) mainComponent
				.getPluginByName("Router");

		if (routingPlugin == null) {
			throw new Exception("Plugin " + this.name
					+ " requires 'Router' plugin");
		}

		// The model is built only after every dependency is found, so route events and rendering
		// never see a half-wired plugin.
		model = new Model(this, userSessionState,
				mainComponent.getMap(), rdfDisplayPlugin);

		// From here on, every computed route replaces the model's list of route guidance
		// associations.
		routingPlugin.addRouteListener(model);

		// The renderer registers itself with the map component, so no reference to it needs to be
		// kept here.
		new MapRenderer(mainComponent, model);
		// Create the displayPanel
		displayPanel = new DisplayPanel(this, model);
		displayPanel.setName(this.name);
		// register pluginWindow "RDF Content"
		mainComponent.pluginWindowRegister(displayPanel, "RDF Content");

		// Clicks are forwarded only when the natural guidance table exists as a layer; without it
		// the plugin still loads but ignores clicks.
		if (model.naturalGuidanceLayer != null) {
			model.naturalGuidanceLayer.layerWideClickListener = this;
		}
	}

	/**
	 * Listener interface on Natural Guidance layer that signals a click.
	 */
	@Override
	public void mouseClicked(MapDisplayObject obj, double lon, double lat,
			MouseEvent e) {
		try {
			// The cast assumes this listener is attached only to the natural guidance layer, whose
			// objects are natural guidance points.
			String txt = model.printNaturalGuidanceInfo((MapDisplayObjectNaturalGuidancePoint) obj, true);
			logger.info(txt);
			// The feature point is switched on before the window is shown, so the new selection is
			// drawn at once.
			showFeaturePoint(true);
			mainComponent.pluginWindowShow(name); 
			redraw();
		} catch (Exception e1) {
			mainComponent.showErrorMessageBox("Error showing natural guidance info", e1);
		}
	}

	/** Repaint the map. */
	void redraw() {
		mainComponent.getMapComponent().repaint();
	}

	/**
	 * Shutdowns the plugin, called on Viewer usersession state shutdown. Saves
	 * the session state and closes the model's prepared statements.
	 */
	@Override
	public void shutdown() {
		// Model is null when init2 failed, so shutdown has nothing to save or close in that case.
		if (model != null) {
			model.saveSessionState();
			try {
				// A close failure is only logged, so shutdown of the other plugins goes on.
				model.cleanConnections();
			} catch (SQLException e) {
				logger.error("Failure during shutdown of Natural Guidance", e);
			}
		}
	}

	/** Returns the main plugin controller */
	RDFViewerComponent getMainComponent() {
		return mainComponent;
	}

	/** Shows details of the exception. */
	void showMessageBox(String text, Throwable e) {
		mainComponent.showErrorMessageBox(text, e);
	}

	/** prints details of the exception. */
	void exception(Throwable e) {
		logger.error(e.getMessage(), e);
		mainComponent.showErrorMessageBox("", e);
	}

	/**
	 * Keeps the model flag and the checkbox in step; setSelected runs only when they differ, then
	 * the map is repainted.
	 */
	void showFeaturePoint(boolean show) {
		model.showFeaturePoint = show;
		if (displayPanel.showFeaturePointChkBox.isSelected() != show) {
			displayPanel.showFeaturePointChkBox.setSelected(show);	
		}
		redraw();
	}
}
