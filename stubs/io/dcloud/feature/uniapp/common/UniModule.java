// Stand-in for the uni-app runtime (not served).
package io.dcloud.feature.uniapp.common;

/**
 * The base of every native module that the uni-app runtime loads and calls from a page's JS.
 */
public class UniModule {
}
