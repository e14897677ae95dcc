// Stand-in for the CTYun OOS SDK (not served), working through AWS SDK v2.
package com.amazonaws.services.s3.model;

import java.util.List;

public class PartListing {
        private final List<PartSummary> parts;

        public PartListing(List<PartSummary> parts) { this.parts = parts; }

        public List<PartSummary> getParts() { return parts; }
}
