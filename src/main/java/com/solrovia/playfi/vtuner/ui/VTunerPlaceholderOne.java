/*
 * Empty package-private class with no fields or methods.
 */
package com.solrovia.playfi.vtuner.ui;

class VTunerPlaceholderOne {
}
