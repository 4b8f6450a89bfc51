/*
 * Empty marker interface implemented by IntroActivity.
 */
package com.solrovia.playfi.intro;

interface IntroContract {}
