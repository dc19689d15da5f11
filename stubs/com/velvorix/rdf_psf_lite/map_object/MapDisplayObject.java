// Stand-in of the host map library's display object: a name and a geometry.
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObject extends MapObject {

	/** lat, lon, z of each point, in degrees. */
	public double[] latLonZ;

	public String name;

	/** {left, right, bottom, top} in degrees. */
	public double[] getBoundingBox() {
		double[] box = { latLonZ[1], latLonZ[1], latLonZ[0], latLonZ[0] };
		for (int i = 0; i < latLonZ.length; i += 3) {
			box[0] = Math.min(box[0], latLonZ[i + 1]);
			box[1] = Math.max(box[1], latLonZ[i + 1]);
			box[2] = Math.min(box[2], latLonZ[i]);
			box[3] = Math.max(box[3], latLonZ[i]);
		}
		return box;
	}
}
