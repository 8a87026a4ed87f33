// Stand-in for the Tapjoy SDK (not the real one): a purchase or reward request from content.
package com.tapjoy;

public interface TJActionRequest {}
