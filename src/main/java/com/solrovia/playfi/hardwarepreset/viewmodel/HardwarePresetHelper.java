/*
 * Declares a package-private class that has no members.
 */
package com.solrovia.playfi.hardwarepreset.viewmodel;

class HardwarePresetHelper {
}
