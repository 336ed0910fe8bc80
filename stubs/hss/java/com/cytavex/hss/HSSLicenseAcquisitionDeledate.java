// Stand-in for the Cytavex SDK's licence acquisition delegate (name as the SDK spells it): the
// DRM part asks the application, through HSSAgent.sendLicenseRequest, to send a licence request.
package com.cytavex.hss;

import java.util.Map;

public interface HSSLicenseAcquisitionDeledate {

	/**
	 * @param requestId id to answer with HSSAgent.processLicenseResponse
	 * @param vendor    0 challenge, 1 Widevine provisioning, 2 Widevine licence
	 * @return true when the application sends the request
	 */
	boolean onHSSShouldSendLicenseRequest(int requestId, int vendor, byte[] message, byte[] certificate,
			String url, String assetId, Map<String, String> customData);
}
