// Stand-in of the host viewer's plug-in interface.
package com.velvorix.RDF_Viewer;

import java.util.Properties;

import org.w3c.dom.Element;

public interface Plugin {

	default void init1(String name, Element config, Properties userSessionProperties) throws Exception {
	}

	default void init2(RDFViewerComponent mainComponent) throws Exception {
	}

	default void shutdown() {
	}
}
