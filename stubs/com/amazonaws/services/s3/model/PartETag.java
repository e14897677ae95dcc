// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3.model;

public class PartETag {
        private final int partNumber;
        private final String eTag;

        public PartETag(int partNumber, String eTag) {
                this.partNumber = partNumber;
                this.eTag = eTag;
        }

        public int getPartNumber() { return partNumber; }
        public String getETag() { return eTag; }
}
