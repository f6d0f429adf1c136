package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: the app only creates it.
 */
public class BDLocation {
}
