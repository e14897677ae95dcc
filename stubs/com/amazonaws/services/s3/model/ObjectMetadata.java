// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An object's metadata. The data location goes with the object as user metadata "data-location".
 */
public class ObjectMetadata {
        private final Map<String, String> userMetadata = new HashMap<>();
        private String contentEncoding;

        public void setDataLocation(CtyunBucketDataLocation dataLocation) { userMetadata.put("data-location", dataLocation.toString()); }
        public Map<String, String> getUserMetadata() { return userMetadata; }
        public void setContentEncoding(String contentEncoding) { this.contentEncoding = contentEncoding; }
        public String getContentEncoding() { return contentEncoding; }
}
