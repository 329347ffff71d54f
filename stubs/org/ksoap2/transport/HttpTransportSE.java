// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: the web service call goes to the platform
// stand-in (HMJniInterface.callWebService), whose answer becomes a "<operation>Result" SoapObject in the
// envelope. No answer (an address that is not the platform's) is an IOException.
package org.ksoap2.transport;

import com.syrovan.api.HMJniInterface;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;

import java.io.IOException;
import java.util.Map;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * soapAction is ignored here; ksoap2 sends it as the SOAPAction HTTP header.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		Map<String, String> answer = HMJniInterface.callWebService(url, request.getName(), request.getProperties());
		if (answer == null)
			throw new IOException("no web service at " + url);
		SoapObject result = new SoapObject(request.getNamespace(), request.getName() + "Result");
		for (Map.Entry<String, String> entry : answer.entrySet())
			result.addProperty(entry.getKey(), entry.getValue());
		envelope.bodyIn = result;
	}
}
