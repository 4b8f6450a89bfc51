/*
 * Declares an empty serializable class with no fields or methods.
 */
package com.solrovia.playfi.qqmusic;

import java.io.Serializable;

public class ResultBase implements Serializable {

}
