/*
 * Package-private class with no fields or methods beyond the default constructor.
 */
package com.solrovia.playfi.pandora2;

class StationHelper
{
}
