// Stand-in of the host map library's map drawing step.
package com.velvorix.rdf_psf_lite.renderer;

public interface MDWorkflowElement {

	void render(MDContext context) throws Exception;
}
