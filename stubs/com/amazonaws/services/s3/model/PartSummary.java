// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3.model;

public class PartSummary {
        private final int partNumber;
        private final long size;
        private final String eTag;

        public PartSummary(int partNumber, long size, String eTag) {
                this.partNumber = partNumber;
                this.size = size;
                this.eTag = eTag;
        }

        public int getPartNumber() { return partNumber; }
        public long getSize() { return size; }
        public String getETag() { return eTag; }
}
