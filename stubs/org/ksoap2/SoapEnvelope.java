// Stand-in for ksoap2's org.ksoap2.SoapEnvelope: the request (bodyOut) and answer (bodyIn) of a call.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER12 = 120;

	public Object bodyIn;
	public Object bodyOut;

	/**
	 * The version argument is ignored here, unlike ksoap2, which stores it.
	 */
	public SoapEnvelope(int version) {
	}
}
