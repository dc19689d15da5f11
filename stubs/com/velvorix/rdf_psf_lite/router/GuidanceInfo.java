// Stand-in of the host router's guidance info.
package com.velvorix.rdf_psf_lite.router;

public class GuidanceInfo {
}
