// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3.model;

import java.util.List;

/**
 * Where an object's data is kept: in the regions given, with type Specified.
 */
public class CtyunBucketDataLocation {
        public enum CtyunBucketDataType { Specified }

        private CtyunBucketDataType type;
        private List<String> dataRegions;

        public void setType(CtyunBucketDataType type) { this.type = type; }
        public void setDataRegions(List<String> dataRegions) { this.dataRegions = dataRegions; }

        /** The text sent with the object, e.g. "Specified:ShenYang,ChengDu". */
        @Override
        public String toString() { return type + ":" + String.join(",", dataRegions); }
}
