// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: carries a SoapObject request
// and gives back the answer's result object.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * Returns bodyIn itself; ksoap2 returns its first property.
	 */
	public Object getResponse() {
		return bodyIn;
	}
}
