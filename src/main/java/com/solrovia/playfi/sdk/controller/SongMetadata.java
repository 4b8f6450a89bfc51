package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;

/**
 * This class provides metadata for a song.
 */
public class SongMetadata implements Serializable {

	/**
	 * Changing this value makes instances serialized with the current value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = -8782786765674241251L;

	private long mTrackId;

	private int mPlayOrder;

	private int mNumberOfTracks;

	/**
	 * -1 marks "not set" for sample rate, bit rate and bit depth, because 0 is a possible stored
	 * value; the getters return it unchanged.
	 */
	private int mSampleRate = -1;

	private int mBitRate = -1;

	private int mBitDepth = -1;

	private long mAudioId;

	private String mGenreNameString;

	private String mGenreIdString;

	private String mArtistNameString;

	private String mArtistIdString;

	private String mAlbumNameString;

	private String mAlbumIdString;

	private String mSongAlbumArtURIString;

	private String mSongNameString;

	private String mSongURIString;

	/**
	 * The default is a single space, not null, so getFileFormat never returns null unless
	 * setFileFormat(null) is called.
	 */
	private String mFileFormat = " ";

	/**
	 * This is derived from the song URI by setTheFolderURI and has no setter, so it only changes
	 * when a constructor runs.
	 */
	private String mFolderURIString;

	private String mContainerNameString;

	private String mContainerIdString;

	private String mUserNameString;

	private String mExtraString;

	private String mContentTypeString;

	/**
	 * <p>
	 * This method prints the variables of this class to the log.
	 */
	public void dump() {
		// Only the string fields are logged here. Numeric fields and the container, user, extra
		// and content type strings are left out; a null field prints as "null".
		PlayFiLogger.logInfo("temp", "genreName=" + mGenreNameString);
		PlayFiLogger.logInfo("temp", "mGenreIdString=" + mGenreIdString);
		PlayFiLogger.logInfo("temp", "mArtistNameString=" + mArtistNameString);
		PlayFiLogger.logInfo("temp", "mArtistIdString=" + mArtistIdString);
		PlayFiLogger.logInfo("temp", "mAlbumNameString=" + mAlbumNameString);
		PlayFiLogger.logInfo("temp", "mAlbumIdString=" + mAlbumIdString);
		PlayFiLogger.logInfo("temp", "mSongAlbumArtURIString=" + mSongAlbumArtURIString);
		PlayFiLogger.logInfo("temp", "mSongNameString=" + mSongNameString);
		PlayFiLogger.logInfo("temp", "mSongURIString=" + mSongURIString);
	}

	/**
	 * This retrieves the album artwork URI information from the song metadata.
	 *
	 * @return the album art URI string
	 */
	public String getAlbumArtURI() {
		return mSongAlbumArtURIString;
	}

	/**
	 * This method retrieves the album ID information from the song metadata.
	 *
	 * @return the album ID
	 */
	public String getAlbumId() {
		return mAlbumIdString;
	}

	/**
	 * This method retrieves the album name information from the song metadata.
	 *
	 * @return the album name
	 */
	public String getAlbumName() {
		return mAlbumNameString;
	}

	/**
	 * This method retrieves the artist ID information from the song metadata.
	 *
	 * @return the artist ID
	 */
	public String getArtistId() {
		return mArtistIdString;
	}

	/**
	 * This method retrieves the artist name information from the song metadata.
	 *
	 * @return the artist name
	 */
	public String getArtistName() {
		return mArtistNameString;
	}

	/**
	 * This method retrieves the audio ID information from the song metadata.
	 *
	 * @return audio ID
	 */
	public long getAudioId() {
		return mAudioId;
	}

	/**
	 * This method retrieves the bit depth information from the song metadata.
	 * <p>
	 * <b>Note:</b> this is -1 unless it has been set
	 *
	 * @return bit depth
	 */
	@Deprecated
	public int getBitDepth() {
		return mBitDepth;
	}

	/**
	 * This method retrieves the bit rate information from the song metadata.
	 * <p>
	 * <b>Note:</b> this is -1 unless it has been set
	 *
	 * @return bit rate
	 */
	@Deprecated
	public int getBitRate() {
		return mBitRate;
	}

	/**
	 * This method retrieves the Container ID of the Song.
	 *
	 * @return the Container ID
	 */
	public String getContainerId() {
		return mContainerIdString;
	}

	/**
	 * This method retrieves the Container name of the Song
	 *
	 * @return the Container name
	 */
	public String getContainerName() {
		return mContainerNameString;
	}

	/**
	 * This method retrieves the Content type of the Song
	 *
	 * @return the Content type
	 */
	public String getContentType() {
		return mContentTypeString;
	}

	/**
	 * This method retrieves the extra information from the song metadata.
	 *
	 * @return extra
	 */
	public String getExtra() {
		return mExtraString;
	}

	/**
	 * This method retrieves the file format information from the song metadata.
	 * <p>
	 * <b>Note:</b> this is a single space unless it has been set
	 *
	 * @return file format
	 */
	@Deprecated
	public String getFileFormat() {
		return mFileFormat;
	}

	/**
	 * This method retrieves the folder URI information from the song metadata.
	 *
	 * @return the folder URI
	 */
	public String getFolderURI() {
		return mFolderURIString;
	}

	/**
	 * This method retrieves the genre ID information from the song metadata.
	 *
	 * @return genre ID
	 */
	public String getGenreId() {
		return mGenreIdString;
	}

	/**
	 * This method retrieves the genre name information from the song metadata.
	 *
	 * @return genre name
	 */
	public String getGenreName() {
		return mGenreNameString;
	}

	/**
	 * This method retrieves the number of tracks information from the song
	 * metadata.
	 *
	 * @return the number of tracks
	 */
	public int getNumberOfTracks() {
		return mNumberOfTracks;
	}

	/**
	 * This method retrieves the play order information from the song metadata.
	 *
	 * @return play order
	 */
	public int getPlayOrder() {
		return mPlayOrder;
	}

	/**
	 * This method retrieves the sample rate information from the song metadata.
	 * <p>
	 * <b>Note:</b> this is -1 unless it has been set
	 *
	 * @return the sample rate
	 */
	@Deprecated
	public int getSampleRate() {
		return mSampleRate;
	}

	/**
	 * This method retrieves the song name information from the song metadata.
	 *
	 * @return the song name
	 */
	public String getSongName() {
		return mSongNameString;
	}

	/**
	 * This method retrieves the song URI information from the song metadata.
	 *
	 * @return the song URI
	 */
	public String getSongURI() {
		return mSongURIString;
	}

	/**
	 * This method retrieves the track ID information from the song metadata.
	 *
	 * @return the track ID
	 */
	public long getTrackId() {
		return mTrackId;
	}

	/**
	 * This method retrieves the user name of the Song
	 *
	 * @return the user name
	 */
	public String getUserName() {
		return mUserNameString;
	}

	/**
	 * This method sets the album artwork URI string.
	 *
	 * @param albumArtURI the album art URI
	 */
	public void setAlbumArtURI(String albumArtURI) {
		mSongAlbumArtURIString = albumArtURI;
	}

	/**
	 * This method sets the album ID string.
	 *
	 * @param albumId the album ID
	 */
	public void setAlbumId(String albumId) {
		mAlbumIdString = albumId;
	}

	/**
	 * This method sets the bit depth.
	 *
	 * @param depth the Bit depth to set.
	 */
	@Deprecated
	public void setBitDepth(int depth) {
		mBitDepth = depth;
	}

	/**
	 * This method sets the bit rate.
	 *
	 * @param rate the bit rate to set.
	 */
	@Deprecated
	public void setBitRate(int rate) {
		mBitRate = rate;
	}

	/**
	 * This method sets the Container ID of the Song.
	 *
	 * @param id the Container ID
	 */
	public void setContainerId(String id) {
		mContainerIdString = id;
	}

	/**
	 * This method sets the Container name of the Song
	 *
	 * @param name the Container name
	 */
	public void setContainerName(String name) {
		mContainerNameString = name;
	}

	/**
	 * This method sets the Content type of the Song
	 *
	 * @param contentType the content type
	 */
	public void setContentTypeString(String contentType) {
		mContentTypeString = contentType;
	}

	/**
	 * This method sets the file format.
	 *
	 * @param format the file format to set
	 */
	@Deprecated
	public void setFileFormat(String format) {
		mFileFormat = format;
	}

	/**
	 * This method sets the genre ID.
	 *
	 * @param id the genre id to set
	 */
	@Deprecated
	public void setGenreId(String id) {
		mGenreIdString = id;
	}

	/**
	 * This method sets the sample rate.
	 *
	 * @param rate the sample rate to set
	 */
	@Deprecated
	public void setSampleRate(int rate) {
		mSampleRate = rate;
	}

	/**
	 * This method sets the song URI string.
	 *
	 * @param uri the song URI
	 */
	public void setSongURI(String uri) {
		mSongURIString = uri;
	}

	/**
	 * This method sets the track ID.
	 *
	 * @param trackId the track ID
	 */
	void setTrackId( final long trackId ) {
		// This is package-private, so only code in this package can change the track ID after
		// construction.
		this.mTrackId = trackId;
	}

	@SuppressWarnings("nls")
	@Override
	public String toString() {
		// Null fields appear as "null" in the result. Other fields are left out, so two objects
		// with the same text can still differ.
		return getClass().getName() + ", Song: " + mSongNameString + ", Artist: " + mArtistNameString + ", Album: " + mAlbumNameString + ", Song URI: " + mSongURIString;
	}

	/**
	 * This sets the folder URI member string from the "song URI" string given
	 * in the constructor.
	 * <p>
	 * this method part of the constructor
	 */
	private void setTheFolderURI() {
		// With a null song URI the folder URI is left as it was (null after construction).
		if (mSongURIString != null) {
			try {
				// This keeps everything before the last '/', without that slash. For example,
				// "a/b/song.mp3" gives "a/b", and "a/" gives "a". With no '/', lastIndexOf returns
				// -1 and substring(0, -1) throws. The throw is caught, so the folder URI stays
				// null.
				mFolderURIString = mSongURIString.substring(0, mSongURIString.lastIndexOf('/'));
			} catch (StringIndexOutOfBoundsException e) {
				/* The URI contains no '/' */
			}
		}
	}

	/**
	 * Every other constructor starts with this() or delegates to one that does. Each object
	 * therefore begins from the field defaults above: -1 for the rates and depth, a single space
	 * for the format, 0 for the numbers, and null for the other strings.
	 */
	public SongMetadata() {
	}

	/**
	 * This method creates a SongMetadata object based on the given parameters.
	 * <p>
	 * @param genreName
	 *            the genre name
	 * @param genreId
	 *            the genre ID
	 * @param artistName
	 *            the artist name
	 * @param artistId
	 *            the artist ID
	 * @param albumName
	 *            the album name
	 * @param albumId
	 *            the album ID
	 * @param albumArtURI
	 *            the album art URI
	 * @param audioId
	 *            the audio ID
	 * @param songName
	 *            the song name
	 * @param songURI
	 *            the song URI
	 */
	public SongMetadata(String genreName, String genreId, String artistName, String artistId, String albumName, String albumId, String albumArtURI, long audioId, String songName, String songURI) {
		this();
		mGenreNameString = genreName;
		mGenreIdString = genreId;
		mArtistNameString = artistName;
		mArtistIdString = artistId;
		mAlbumNameString = albumName;
		mAlbumIdString = albumId;
		mSongAlbumArtURIString = albumArtURI;
		mSongNameString = songName;
		mSongURIString = songURI;
		mAudioId = audioId;
		// This constructor takes no track count, so it records one track. It leaves track ID and
		// play order at 0.
		mNumberOfTracks = 1;
		setTheFolderURI();
	}

	/**
	 * This method creates a SongMetadata object based on the given parameters.
	 * <p>
	 * @param genreName
	 *            the genre name
	 * @param genreId
	 *            the genre ID
	 * @param artistName
	 *            the artist name
	 * @param artistId
	 *            the artist ID
	 * @param albumName
	 *            the album name
	 * @param albumId
	 *            the album ID
	 * @param albumArtURI
	 *            the album art URI
	 * @param audioId
	 *            the audio ID
	 * @param songName
	 *            the song name
	 * @param songURI
	 *            the song URI
	 * @param trackId
	 *            the track ID
	 * @param playOrder
	 *            the play order
	 */
	public SongMetadata(String genreName, String genreId, String artistName, String artistId, String albumName, String albumId, String albumArtURI, long audioId, String songName, String songURI, long trackId, int playOrder) {
		this();
		mGenreNameString = genreName;
		mGenreIdString = genreId;
		mArtistNameString = artistName;
		mArtistIdString = artistId;
		mAlbumNameString = albumName;
		mAlbumIdString = albumId;
		mSongAlbumArtURIString = albumArtURI;
		mSongNameString = songName;
		mSongURIString = songURI;
		mAudioId = audioId;
		mNumberOfTracks = 1;
		// This must run after mSongURIString is assigned above, because it reads that field.
		setTheFolderURI();

		// These are assigned after the shared fields; setTheFolderURI does not touch them, so
		// their order relative to it has no effect.
		mTrackId = trackId;
		mPlayOrder = playOrder;
	}

	/**
	 * This method creates a SongMetadata object based on the given parameters.
	 * <p>
	 * @param genreName
	 *            the genre name
	 * @param genreId
	 *            the genre ID
	 * @param artistName
	 *            the artist name
	 * @param artistId
	 *            the artist ID
	 * @param albumName
	 *            the album name
	 * @param albumId
	 *            the album ID
	 * @param albumArtURI
	 *            the album art URI
	 * @param audioId
	 *            the audio ID
	 * @param songName
	 *            the song name
	 * @param songURI
	 *            the song URI
	 * @param numberOfTracks
	 *            the number of tracks
	 */
	public SongMetadata(String genreName, String genreId, String artistName, String artistId, String albumName, String albumId, String albumArtURI, long audioId, String songName, String songURI, int numberOfTracks) {
		this();
		mGenreNameString = genreName;
		mGenreIdString = genreId;
		mArtistNameString = artistName;
		mArtistIdString = artistId;
		mAlbumNameString = albumName;
		mAlbumIdString = albumId;
		mSongAlbumArtURIString = albumArtURI;
		mSongNameString = songName;
		mSongURIString = songURI;
		mAudioId = audioId;
		// The count is stored as given, with no range check. Zero or negative values are kept.
		mNumberOfTracks = numberOfTracks;
		setTheFolderURI();
	}

	/**
	 * This method creates a SongMetadata object based on the given parameters.
	 * <p>
	 * @param songURI
	 *            the song URI
	 * @param songName
	 *            the song name
	 * @param artistName
	 *            the artist name
	 * @param albumName
	 *            the album name
	 * @param albumArtURI
	 *            the album art URI
	 */
	public SongMetadata(String songURI, String songName, String artistName, String albumName, String albumArtURI) {
		// Arguments follow the nine-argument constructor's order: URI, container name, container
		// ID, user name, then song, artist, album and art. So the three nulls fill the container
		// and user slots, and extra is null too.
		this(songURI, null, null, null, songName, artistName, albumName, albumArtURI, null);
	}

	/**
	 * This method creates a SongMetadata object based on the given parameters.
	 * <p>
	 * @param songURI
	 *            the song URI
	 * @param containerName
	 *            the Container name
	 * @param containerId
	 *            the Container id
	 * @param userName
	 *            the user name
	 * @param songName
	 *            the song name
	 * @param artistName
	 *            the artist name
	 * @param albumName
	 *            the album name
	 * @param albumArtURI
	 *            the album art URI
	 */
	public SongMetadata(String songURI, String containerName, String containerId, String userName, String songName, String artistName, String albumName, String albumArtURI) {
		this(songURI, containerName, containerId, userName, songName, artistName, albumName, albumArtURI, null);
	}

	/**
	 * This method creates a SongMetadata object based on the given parameters.
	 * <p>
	 * @param songURI
	 *            the song URI
	 * @param containerName
	 *            the Container name
	 * @param containerId
	 *            the Container id
	 * @param userName
	 *            the user name
	 * @param songName
	 *            the song name
	 * @param artistName
	 *            the artist name
	 * @param albumName
	 *            the album name
	 * @param albumArtURI
	 *            the album art URI
	 * @param extra
	 *           extra
	 */
	public SongMetadata(String songURI, String containerName, String containerId, String userName, String songName, String artistName, String albumName, String albumArtURI, String extra) {
		// This path does not call setTheFolderURI and does not set genre, IDs or counts. The
		// folder URI and the genre and ID strings stay null, and the number of tracks stays 0.
		this();
		mSongURIString = songURI;
		mContainerNameString = containerName;
		mContainerIdString = containerId;
		mUserNameString = userName;
		mSongNameString = songName;
		mArtistNameString = artistName;
		mAlbumNameString = albumName;
		mSongAlbumArtURIString = albumArtURI;
		mExtraString = extra;
	}

	/**
	 * This method creates a SongMetadata object based on the given parameters.
	 * <p>
	 * @param songURI
	 *            the song URI
	 * @param containerName
	 *            the Container name
	 * @param containerId
	 *            the Container ID
	 * @param userName
	 *            the user name
	 * @param songName
	 *            the song name
	 * @param artistName
	 *            the artist name
	 * @param contentType
	 *            the content type
	 * @param albumName
	 *            the album name
	 * @param albumArtURI
	 *            the album art URI
	 * @param extra
	 *            extra
	 */
	public SongMetadata(String songURI, String containerName, String containerId, String userName, String songName, String artistName, String contentType, String albumName, String albumArtURI, String extra) {
		// In this signature contentType comes before albumName, unlike the nine-argument form, so
		// callers must watch the order. The content type is set after delegation because the
		// delegate has no parameter for it.
		this(songURI, containerName, containerId, userName, songName, artistName, albumName, albumArtURI, extra);
		mContentTypeString = contentType;
	}
}
