// Stand-in of the host map library's map object.
package com.velvorix.rdf_psf_lite.map_object;

public class MapObject {
}
