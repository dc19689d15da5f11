// Stand-in of the host map library's renderer: draws nothing, prints one line a call.
package com.velvorix.rdf_psf_lite.renderer;

import java.awt.Color;
import java.awt.Image;
import java.awt.Stroke;

public class MDContext {

	public void renderPolyLine(double[] latLonZ, Color color, Color fillColor, Stroke stroke, String label, int priority, boolean visible, double opacity) {
		print("polyline", label, color, latLonZ[0], latLonZ[1]);
	}

	public void renderPoint(double lat, double lon, Color color, Color fillColor, Stroke stroke, String label, int priority, Image symbol) {
		print("point", label, color, lat, lon);
	}

	private void print(String what, String label, Color color, double lat, double lon) {
		System.out.printf("render %s '%s' #%06X at %.5f %.5f%n", what, label, color.getRGB() & 0xFFFFFF, lat, lon);
	}
}
