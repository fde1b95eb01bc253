package com.google.ads;

/**
 * Stand-in for the ad SDK (not its code): a request for an ad. No ad server is reached.
 */
public class AdRequest {
}
