// Stand-in of the host's "Road Signs and Signals" plug-in: prints the new state.
package com.velvorix.roadsignsignal;

import com.velvorix.RDF_Viewer.Plugin;

public class RoadSignSignalPluginGUI implements Plugin {

	public void showNaturalGuidSignSignals(boolean show) {
		System.out.println("Road Signs and Signals: natural guidance signs/signals shown: " + show);
	}
}
