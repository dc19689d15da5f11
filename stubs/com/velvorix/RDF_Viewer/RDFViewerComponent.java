// Stand-in of the host viewer: holds the map and the map component, starts the plug-ins and shows their windows.
package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.Map;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class RDFViewerComponent {

	private Map map;

	private MapComponent mapComponent;

	/** The plug-ins by name, in the order they were added. */
	private LinkedHashMap<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

	/** The registered plug-in windows by their component name. */
	private HashMap<String, Component> windows = new HashMap<String, Component>();

	private Properties userSessionProperties = new Properties();

	public RDFViewerComponent(Map map) {
		this.map = map;
		this.mapComponent = new MapComponent(map);
	}

	public void addPlugin(String name, Plugin plugin) {
		plugins.put(name, plugin);
	}

	/** Calls init1 of each plug-in, then init2 of each, in order. */
	public void start() throws Exception {
		for (String name : plugins.keySet()) {
			plugins.get(name).init1(name, null, userSessionProperties);
		}
		for (Plugin plugin : plugins.values()) {
			plugin.init2(this);
		}
	}

	public void shutdown() {
		for (Plugin plugin : plugins.values()) {
			plugin.shutdown();
		}
	}

	public Plugin getPluginByName(String name) {
		return plugins.get(name);
	}

	public Map getMap() {
		return map;
	}

	public MapComponent getMapComponent() {
		return mapComponent;
	}

	public void pluginWindowRegister(Component window, String menu) {
		windows.put(window.getName(), window);
	}

	/** Shows the window in a frame; closing the frame shuts the viewer down. */
	public void pluginWindowShow(String name) {
		Component window = windows.get(name);
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println("Window '" + window.getName() + "' shown (headless: no frame)");
		} else if (SwingUtilities.getWindowAncestor(window) == null) {
			JFrame frame = new JFrame(name);
			frame.add(window);
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					shutdown();
				}
			});
			frame.pack();
			frame.setVisible(true);
		}
	}

	public void showErrorMessageBox(String text, Throwable e) {
		System.out.println("Error message: " + text + (e == null ? "" : " (" + e + ")"));
	}
}
