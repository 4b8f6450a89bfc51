/*
 * Builds an image-server URL from a fixed base, the catalog ID, a slash, then a width-by-height
 * suffix chosen by image type group and size; for example, an album at SIZE_MEDIUM with ID abc
 * gives .../images/abc/170x170.
 */
package com.solrovia.playfi.rhapsody.ui;

/**
 * Generate URLs for images from Rhapsody
 *
 */
public class RhapsodyImageUrls {

	public enum ImageType {
		TYPE_PLAYLIST,
		TYPE_ALBUM,
		TYPE_CURATOR,
		TYPE_GENRE,
		TYPE_ARTIST,
		TYPE_TRACK,
		mType,
		TYPE_INVALID
	}
	
	public enum ImageSize {
		SIZE_SMALL,
		SIZE_MEDIUM,
		SIZE_LARGE,
		SIZE_EXTRA_LARGE
	}
		
	public static String buildImageUrl(String catalogId, ImageType imageType, ImageSize imageSize) {
		String result = "http://direct.rhapsody.com/imageserver/images/"+catalogId;
		
		result += "/";
		switch(imageType) {
			case TYPE_ALBUM:
			case TYPE_TRACK:
				switch(imageSize) {
					case SIZE_SMALL:
						result += "70x70";
						break;
					case SIZE_MEDIUM:
						result += "170x170";
						break;
					case SIZE_LARGE:
						result += "200x200";
						break;
					case SIZE_EXTRA_LARGE:
						result += "500x500";
						break;
					default:	// do nothing
				}
				break;
			// These types use non-square sizes, and large and extra large both give 356x237.
			case TYPE_PLAYLIST:
			case TYPE_GENRE:
			case TYPE_ARTIST:
				switch(imageSize) {
					case SIZE_SMALL:
						result += "70x47";
						break;
					case SIZE_MEDIUM:
						result += "150x100";
						break;
					case SIZE_LARGE:
						result += "356x237";
						break;
					case SIZE_EXTRA_LARGE:
						result += "356x237";
						break;
					default:	// do nothing
				}
				break;
			// Curator, mType and invalid types add no size, so the URL ends with the slash.
			default:	// do nothing
		}
		
		return result;
	}
}
