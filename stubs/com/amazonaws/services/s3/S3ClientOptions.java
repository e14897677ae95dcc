// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3;

/**
 * Signing options of a client. AWS SDK v2 has no plain switch for payload signing, so the value
 * is only kept.
 */
public class S3ClientOptions {
        private boolean payloadSigningEnabled;

        public void setPayloadSigningEnabled(boolean payloadSigningEnabled) { this.payloadSigningEnabled = payloadSigningEnabled; }
}
