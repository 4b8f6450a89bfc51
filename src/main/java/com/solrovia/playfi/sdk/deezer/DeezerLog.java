/*
 * Static log helpers that pass a tag and message, a throwable, or a bare message to
 * PlayFiController.dispatchRaw, each with its own fixed integer code.
 */
package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class DeezerLog{
	private static PlayFiController logger=PlayFiController.getInstance();

	static void log(String tag,String message){
		logger.dispatchRaw(0,Integer.valueOf(3917392),tag,message);
	}

	static void logException(Throwable error){
		logger.dispatchRaw(0,new Object[]{Integer.valueOf(3917397),error});
	}

	static void logMessage(String message){
		logger.dispatchRaw(0,new Object[]{Integer.valueOf(3917398),message});
	}
}
