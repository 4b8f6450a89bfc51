/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.solrovia.playfi.sdk.controller;

class ControllerHelper {	
}
