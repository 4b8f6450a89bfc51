/*
 * Declares an empty package-private class that holds no state and has no behavior.
 */
package com.solrovia.playfi.powersleep;

class SleepModePackageStub {
}
