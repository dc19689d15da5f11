// Example start (a stand-in of the host viewer's start): DATA.sql [click LAT LON] [route LINK,LINK,...] ...
package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.Map;
import com.velvorix.roadsignsignal.RoadSignSignalPluginGUI;

import java.awt.GraphicsEnvironment;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import org.apache.log4j.BasicConfigurator;
import org.h2.tools.RunScript;

public class ExampleStart {

	/** The database type handed to the map. */
	static final int DATABASE_TYPE = 0;

	/** Opens an in-memory map of rdf_schema.sql and the data file, and starts the viewer with its plug-ins. */
	public static RDFViewerComponent start(String dataFile) throws Exception {
		Connection connection = DriverManager.getConnection("jdbc:h2:mem:");
		RunScript.execute(connection, new InputStreamReader(ExampleStart.class.getResourceAsStream("/rdf_schema.sql"), StandardCharsets.UTF_8));
		RunScript.execute(connection, new FileReader(dataFile, StandardCharsets.UTF_8));
		RDFViewerComponent viewer = new RDFViewerComponent(new Map(connection, DATABASE_TYPE));
		viewer.addPlugin("RDF Display", new com.velvorix.rdf_psf_lite_mapdisplay.Controller());
		viewer.addPlugin("Road Signs and Signals", new RoadSignSignalPluginGUI());
		viewer.addPlugin("Router", new com.velvorix.router_gui.Controller());
		viewer.addPlugin("Natural Guidance", new com.velvorix.natural_guidance.Controller());
		viewer.start();
		return viewer;
	}

	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		RDFViewerComponent viewer = start(args[0]);
		viewer.pluginWindowShow("Natural Guidance");
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("click")) {
				viewer.getMapComponent().click(Double.parseDouble(args[++i]), Double.parseDouble(args[++i]));
			} else if (args[i].equals("route")) {
				((com.velvorix.router_gui.Controller) viewer.getPluginByName("Router"))
						.calculateRoute(Arrays.stream(args[++i].split(",")).mapToInt(Integer::parseInt).toArray());
			} else {
				throw new IllegalArgumentException("Unknown action " + args[i]);
			}
		}
		if (GraphicsEnvironment.isHeadless()) {
			viewer.shutdown();
		}
	}
}
