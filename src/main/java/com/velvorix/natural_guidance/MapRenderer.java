/*
 * Draws the natural guidance highlights: it joins the map component's render workflow when built
 * and, on each pass while the model's showFeaturePoint flag is set, renders the selected
 * association and then each route association.
 */
package com.velvorix.natural_guidance;

import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;

public class MapRenderer implements MDWorkflowElement {

	private Model model;

	public MapRenderer(RDFViewerComponent mainComponent, Model model) {
		this.model = model;
		mainComponent.getMapComponent().addWorkflowElement(this, 300);
	}

	@Override
	public void render(MDContext context) throws Exception {
		
		if (!model.showFeaturePoint) return;

		if (model.selectedAssociation != null) {
			model.selectedAssociation.render(context);
		}

		// The null test runs on every pass, so no route yet simply draws nothing.
		for (int i = 0;  model.routeGuidanceAssociations != null && i < model.routeGuidanceAssociations.size(); i++) {
			model.routeGuidanceAssociations.get(i).render(context);
		}

	}
}
