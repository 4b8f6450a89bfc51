/*
 * Turns QQ Music responses, already decoded into lists and hash maps, into this package's result
 * objects. Five list parsers expect element 0 to be a header map of totals and element 1 a list of
 * per-item maps; they size the result array to that list and fill it index by index. The four
 * song-list parsers ask QqMusicSingleton's API for a permanent audio URL, one call per song.
 * parseStations and parseKeywords take a plain list of maps and parseSong a single map, and the
 * class keeps no state between calls.
 */
package com.solrovia.playfi.qqmusic;

import java.util.ArrayList;
import java.util.HashMap;

class QQMusicParser {

    /**
     * Null or empty input yields an empty result whose artists array stays null. Otherwise the
     * header's singer_num becomes numPerPage, so a value "20" becomes 20, and a non-numeric value
     * throws NumberFormatException. Each artist map must hold singer_index, singer_id and
     * singer_name, because a missing value throws NullPointerException from toString. pageIndex is
     * not set here.
     */
    ArtistsInfoResultSet parseArtistsInfo(ArrayList<Object> artistsInfoResultsList) {

        ArtistsInfoResultSet iResInfo = new ArtistsInfoResultSet();

        // A list that holds only the header passes this check, and the get(1) call below then
        // throws IndexOutOfBoundsException.
        if(artistsInfoResultsList == null || artistsInfoResultsList.size() <= 0)
            return iResInfo;

        HashMap<String, Object> hashMapType0 = (HashMap<String, Object>) artistsInfoResultsList.get(0);

        iResInfo.setNumPerPage(Integer.valueOf(hashMapType0.get("singer_num").toString()));

        ArrayList<HashMap<String, Object>> listType1 = (ArrayList<HashMap<String, Object>>) artistsInfoResultsList.get(1);

        ArtistInfo[] array = new ArtistInfo[listType1.size()];
        // The array is attached before it is filled; the loop writes through getArtists(), which
        // returns this same array.
        iResInfo.setArtists( array);

        // The loop index keeps result order equal to response order: entry i of the list becomes
        // artists[i].
        for (int i = 0; i < listType1.size(); i++) {
            ArtistInfo sInfo = new ArtistInfo();
            HashMap<String, Object> inputInnerHashMap = new HashMap<String, Object>();
            inputInnerHashMap = listType1.get(i);
            sInfo.setSingerIndex(inputInnerHashMap.get("singer_index").toString());
            sInfo.setSingerId(inputInnerHashMap.get("singer_id").toString());
            sInfo.setSingerName(inputInnerHashMap.get("singer_name").toString());
            LibraryLog.logInfo("Artists details ", sInfo.getSingerIndex() + sInfo.getSingerId() + " " + sInfo.getSingerName());
            iResInfo.getArtists()[i] = sInfo;
        }
        return iResInfo;
    }


    /**
     * Builds the song list for one artist. The header supplies song_sum, and also singer_pic and
     * singer_name, which are copied onto every song, so singer fields in the item maps are not
     * read. Each song map must hold song_id, song_name and song_play_time; the album fields are
     * optional.
     */
    ArtistSongsResult parseArtistSongs(ArrayList<Object> artistSongsResultsList) {

        ArtistSongsResult aSongsInfoResult = new ArtistSongsResult();

        if(artistSongsResultsList == null || artistSongsResultsList.size() <= 0)
            return aSongsInfoResult;

        HashMap<String, Object> hashMapType0 = (HashMap<String, Object>) artistSongsResultsList.get(0);

        ArrayList<HashMap<String, Object>> listType1 = (ArrayList<HashMap<String, Object>>) artistSongsResultsList.get(1);

        SongInfo[] array1 = new SongInfo[listType1.size()];
        aSongsInfoResult.setSongs(array1);


        // song_sum is stored as text, so an Integer 120 in the header becomes "120".
        aSongsInfoResult.setSongSum(hashMapType0.get("song_sum").toString());

        for (int i = 0; i < listType1.size(); i++) {
            SongInfo sInfo = new SongInfo();
            HashMap<String, Object> inputInnerHashMap = new HashMap<String, Object>();
            inputInnerHashMap = listType1.get(i);
            sInfo.setSongId(inputInnerHashMap.get("song_id").toString());
            sInfo.setSongName(inputInnerHashMap.get("song_name").toString());
            sInfo.setPlayTime(inputInnerHashMap.get("song_play_time").toString());

            // album_name is read whenever its key exists, while album_id is read only when its
            // value is also non-null; otherwise the field stays null.
            if(inputInnerHashMap.containsKey("album_name"))
                sInfo.setAlbumName(inputInnerHashMap.get("album_name").toString());

            if(inputInnerHashMap.containsKey("album_id") && inputInnerHashMap.get("album_id") != null)
                sInfo.setAlbumId(inputInnerHashMap.get("album_id").toString());

            String sAudioStreamURL = null;
            // Passes 4 as the second argument, where the other song parsers pass 1; the URL is
            // fetched once per song, before the song is stored.
            sAudioStreamURL = QqMusicSingleton.getInstance().m_api.getAudioSourceUrlPermanently(sInfo.getSongId(), 4);

            LibraryLog.logInfo("QQ", "getArtistSongsInfo SongUrl = " + sAudioStreamURL);
            sInfo.setSongUrl(sAudioStreamURL);


            // Read from the header on every iteration, so all songs in the result get the same
            // picture and name.
            sInfo.setSingerPic(hashMapType0.get("singer_pic").toString());
            sInfo.setSingerName(hashMapType0.get("singer_name").toString());

            LibraryLog.logInfo("QQ",
                    "Artists details From QQParser: SongId " + sInfo.getSongId() + ", SongName " +
                            sInfo.getSongName() + ", " +
                            sInfo.getPlayTime() + "  " +
                            sInfo.getSongUrl() + " " +
                            sInfo.getSingerPic() + "  " +
                            sInfo.getAlbumName() + "    " +
                            sInfo.getAlbumPic() + "  " +
                            aSongsInfoResult.getSongSum());
            aSongsInfoResult.getSongs()[i] = sInfo;
        }

        LibraryLog.logInfo("QQ", " Songs arraylist from QQMParser" +aSongsInfoResult.toString());
        return aSongsInfoResult;
    }


    /**
     * Unlike the other header-based parsers, a null list logs a warning, while an empty list
     * returns the empty result silently. total_num becomes songSum and cur_num becomes
     * currentSongNum, both as strings, and every song map must carry song_id, song_name,
     * singer_id, singer_name, album_id, album_name and song_play_time.
     */
    ArtistSongsResult parseSearchResults(ArrayList<Object> searchResultInfo) {
        ArtistSongsResult aSongsInfoResult = new ArtistSongsResult();
        if(searchResultInfo != null) {
            if(searchResultInfo.size() > 0) {
                HashMap<String, Object> hashMapType0 = (HashMap<String, Object>) searchResultInfo.get(0);
                // Element 1 is cast without a check, so it must be an ArrayList of HashMap; any
                // other type throws ClassCastException.
                ArrayList<HashMap<String, Object>> listType1 = (ArrayList<HashMap<String, Object>>) searchResultInfo.get(1);
                SongInfo[] array1 = new SongInfo[listType1.size()];
                aSongsInfoResult.setSongs(array1);
                aSongsInfoResult.setSongSum(hashMapType0.get("total_num").toString());

                aSongsInfoResult.setCurrentSongNum(hashMapType0.get("cur_num").toString());


                for (int i = 0; i < listType1.size(); i++) {
                    SongInfo sInfo = new SongInfo();
                    HashMap<String, Object> inputInnerHashMap = new HashMap<String, Object>();
                    inputInnerHashMap = listType1.get(i);
                    sInfo.setSongId(inputInnerHashMap.get("song_id").toString());
                    sInfo.setSongName(inputInnerHashMap.get("song_name").toString());
                    sInfo.setSingerId(inputInnerHashMap.get("singer_id").toString());
                    sInfo.setSingerName(inputInnerHashMap.get("singer_name").toString());
                    sInfo.setAlbumId(inputInnerHashMap.get("album_id").toString());
                    sInfo.setAlbumName(inputInnerHashMap.get("album_name").toString());
                    sInfo.setPlayTime(inputInnerHashMap.get("song_play_time").toString());

                    String  sAudioStreamURL = QqMusicSingleton.getInstance().m_api.getAudioSourceUrlPermanently(sInfo.getSongId(), 1);
                    LibraryLog.logInfo("QQ", "getSearchResultsInfo: SongUrl = " + sAudioStreamURL);

                    sInfo.setSongUrl(sAudioStreamURL);


                    LibraryLog.logInfo("QQ", "Search Result Songs From QQParser: " +
                                    sInfo.getSongId() +
                                    sInfo.getSongName() +
                                    sInfo.getSingerId() + " " +
                                    sInfo.getPlayTime() +
                                    sInfo.getSingerName() + "  " +
                                    sInfo.getSongUrl() + "  " +
                                    sInfo.getAlbumId() + "  " +
                                    sInfo.getAlbumName() + "  " +
                                    sInfo.getAlbumPic() + "  " +
                                    aSongsInfoResult.getSongSum() + "   " +
                                    aSongsInfoResult.getCurrentSongNum()
                    );
                    aSongsInfoResult.getSongs()[i] = sInfo;
                }
                LibraryLog.logInfo("QQ", "Search Results Songs arraylist from QQMParser: " + aSongsInfoResult.toString());
            }
        } else {
            LibraryLog.logWarning("QQ", "getSearchResultsInfo():  searchResultInfo = null");
        }
        return aSongsInfoResult;
    }


    /**
     * Has no null check, so a null list throws NullPointerException, and an empty list gives a
     * zero-length song array. Each map's "w" value becomes a song name and no other field is set;
     * for example, two maps with w values "a" and "b" give two SongInfo entries named a and b.
     */
    public ArtistSongsResult parseKeywords(ArrayList<HashMap<String, Object>> currentKeyWordList) {
        ArtistSongsResult aSongsResult = new ArtistSongsResult();
        aSongsResult.setSongs(new SongInfo[currentKeyWordList.size()]);

        for(int i =0; i < currentKeyWordList.size(); i++) {
            SongInfo sInfo = new SongInfo();
            sInfo.setSongName(currentKeyWordList.get(i).get("w").toString());
            aSongsResult.getSongs()[i] = sInfo;
        }
        return aSongsResult;
    }


    /**
     * song_sum is required in the header, while song_num is optional and leaves currentSongNum
     * null when it is absent or null. Song maps must hold song_id, singer_name, song_name,
     * song_play_time and album_name; singer_id and singerPic are left unset.
     */
    ArtistSongsResult parseSongRecommendations(ArrayList<Object> songsRecommendInfoResultsList) {
        ArtistSongsResult aSongsInfoResult = new ArtistSongsResult();

        if(songsRecommendInfoResultsList == null || songsRecommendInfoResultsList.size() <= 0)
            return aSongsInfoResult;

        HashMap<String, Object> hashMapType0 = (HashMap<String, Object>) songsRecommendInfoResultsList.get(0);
        ArrayList<HashMap<String, Object>> listType1 = (ArrayList<HashMap<String, Object>>) songsRecommendInfoResultsList.get(1);


        /* Allocating the song array with a fixed size */
        SongInfo[] songs = new SongInfo[listType1.size()];
        aSongsInfoResult.setSongs(songs);

        // Unlike song_num, song_sum has no null check, so the header must contain it.
        aSongsInfoResult.setSongSum(hashMapType0.get("song_sum").toString());
        String songNum = null;
        if(hashMapType0.get("song_num") != null) {
                songNum = hashMapType0.get("song_num").toString();
            }
        aSongsInfoResult.setCurrentSongNum(songNum);


        for (int i = 0; i < listType1.size(); i++) {
            SongInfo sInfo = new SongInfo();
            HashMap<String, Object> inputInnerHashMap = new HashMap<String, Object>();
            inputInnerHashMap = listType1.get(i);
            sInfo.setSongId(inputInnerHashMap.get("song_id").toString());
            sInfo.setSingerName(inputInnerHashMap.get("singer_name").toString());
            sInfo.setSongName(inputInnerHashMap.get("song_name").toString());
            sInfo.setPlayTime(inputInnerHashMap.get("song_play_time").toString());
            sInfo.setAlbumName(inputInnerHashMap.get("album_name").toString());

            // Get the Audio Source URL
            String  sAudioStreamURL = QqMusicSingleton.getInstance().m_api.getAudioSourceUrlPermanently(sInfo.getSongId(), 1);
            LibraryLog.logInfo("QQ","getSongRecommendInfo: SongUrl = " + sAudioStreamURL);

            sInfo.setSongUrl(sAudioStreamURL);

            LibraryLog.logInfo("QQ", "Recommended Songs From QQParser SongId=" +
                    sInfo.getSongId()+ ", SongName=" +
                    sInfo.getSongName() + " " +
                    sInfo.getPlayTime() + "  " +
                    sInfo.getSongUrl() + "  " +
                    sInfo.getSingerPic() + "  " +
                    sInfo.getAlbumName() + "    " +
                    sInfo.getAlbumPic() + "  " +

                    aSongsInfoResult.getSongSum() + " " +
                    sInfo.getSingerName()
            );
            aSongsInfoResult.getSongs()[i] = sInfo;
        }
        LibraryLog.logInfo("QQ", "Recommend Songs arraylist from QQMParser " + aSongsInfoResult.toString());
        return aSongsInfoResult;
    }



    /**
     * A null list returns a result whose stations array stays null, while an empty list gives a
     * zero-length array. Each station map must hold dir_id, dir_name, dir_pic and song_num, all
     * stored as strings.
     */
    protected StationInfoResultSet parseStations(ArrayList<HashMap<String, Object>> stationsList){
        StationInfoResultSet info = new StationInfoResultSet ();

        if (stationsList != null) {
            StationInfo[] array = new StationInfo[stationsList.size()];
            info.setStations( array);

            for(int i=0; i<stationsList.size(); i++){
                StationInfo station = new StationInfo();
                HashMap<String, Object> inputInnerHashMap = new HashMap<String, Object>();
                inputInnerHashMap = stationsList.get(i);
                station.setDirId( inputInnerHashMap.get("dir_id").toString());
                station.setDirName(inputInnerHashMap.get("dir_name").toString());
                station.setDirPic(inputInnerHashMap.get("dir_pic").toString());
                station.setSongNum(inputInnerHashMap.get("song_num").toString());
                LibraryLog.logInfo("Artists details ",station.getDirId() + station.getDirName() + " " + station.getDirPic()+ " " + station.getSongNum());
                info.getStations()[i] = station;
            }
        }
        return info;
    }


    /**
     * Here the header's song_num becomes songSum, whereas parseSongRecommendations puts song_num
     * into currentSongNum. Every song map must carry song_id, song_name, singer_id, singer_name,
     * song_play_time, album_id and album_name.
     */
    protected ArtistSongsResult parseStationSongs(ArrayList<Object> artistSongsResultsList){

        ArtistSongsResult aSongsInfoResult = new ArtistSongsResult();

        if(artistSongsResultsList == null || artistSongsResultsList.size() <= 0)
            return aSongsInfoResult;

        HashMap<String, Object> hashMapType0 = (HashMap<String, Object>) artistSongsResultsList.get(0);
        ArrayList<HashMap<String, Object>> listType1 = (ArrayList<HashMap<String, Object>>) artistSongsResultsList.get(1);

        SongInfo[] array1 = new SongInfo[listType1.size()];
        aSongsInfoResult.setSongs(array1);

        aSongsInfoResult.setSongSum(hashMapType0.get("song_num").toString());

        for (int i = 0; i < listType1.size(); i++) {
            SongInfo sInfo = new SongInfo();

            HashMap<String, Object> inputInnerHashMap = new  HashMap<String, Object>();
            inputInnerHashMap =listType1.get(i);

            sInfo.setSongId(inputInnerHashMap.get("song_id").toString());
            sInfo.setSongName(inputInnerHashMap.get("song_name").toString());
            sInfo.setSingerId(inputInnerHashMap.get("singer_id").toString());
            sInfo.setSingerName(inputInnerHashMap.get("singer_name").toString());
            sInfo.setPlayTime(inputInnerHashMap.get("song_play_time").toString());
            sInfo.setAlbumId(inputInnerHashMap.get("album_id").toString());
            sInfo.setAlbumName(inputInnerHashMap.get("album_name").toString());

            // myhot is optional. When it is present, "true" in any case sets myHot and any other
            // text clears it; when it is absent, the SongInfo default of false stays.
            if(inputInnerHashMap.containsKey("myhot")) {
                if(inputInnerHashMap.get("myhot").toString().equalsIgnoreCase("true")) {

                    sInfo.setMyHot(true);
                } else {
                    sInfo.setMyHot(false);
                }
            }

            // The header's dir_id, when present and non-null, is copied onto every song, so each
            // one records the station directory it was listed in.
            if (hashMapType0.containsKey("dir_id")) {
                if (hashMapType0.get("dir_id") != null){
                    sInfo.setDirId(hashMapType0.get("dir_id").toString());
                }
            }


            String sAudioStreamURL =  QqMusicSingleton.getInstance().m_api.getAudioSourceUrlPermanently(sInfo.getSongId(), 1);
            LibraryLog.logInfo("QQ","getStationSongList: SongUrl = " + sAudioStreamURL);

            sInfo.setSongUrl(sAudioStreamURL);


            LibraryLog.logInfo("QQ", "Station Song List details From QQParser: SongId= " +
                    sInfo.getSongId() + ", SongName=" +
                    sInfo.getSongName() + " " +
                    sInfo.getPlayTime() + "  " +
                    sInfo.getSongUrl() + "  " +
                    sInfo.getSingerPic() + "  " +
                    sInfo.getAlbumName() + "    " +
                    sInfo.getAlbumPic() + "  " +
                    aSongsInfoResult.getSongSum());
            aSongsInfoResult.getSongs()[i] = sInfo;
        }
        LibraryLog.logInfo(" Songs arraylist from QQMParser", aSongsInfoResult.toString());
        return aSongsInfoResult;
    }

    /**
     * Takes a flat map of strings, so a missing key leaves its field null instead of throwing. No
     * API call is made, because the URL comes straight from song_play_url_ws. The song is always
     * marked playable, and this is the only parser that sets albumPic.
     */
    protected SongInfo parseSong(HashMap<String, String> songResultsList) {
        SongInfo sInfo = new SongInfo();

        sInfo.setAlbumId(songResultsList.get("album_id"));
        sInfo.setPlayable(true);
        sInfo.setSingerName(songResultsList.get("singer_name"));
        sInfo.setSingerId(songResultsList.get("singer_id"));
        sInfo.setAlbumName(songResultsList.get("album_name"));
        sInfo.setAlbumPic(songResultsList.get("album_pic"));
        sInfo.setSongId(songResultsList.get("song_id"));
        sInfo.setSongName(songResultsList.get("song_name"));

        sInfo.setSongUrl(songResultsList.get("song_play_url_ws"));
        sInfo.setPlayTime(songResultsList.get("song_play_time"));


        // Same myhot rule as parseStationSongs: "true" in any case sets the flag, other text
        // clears it, and an absent key keeps it false.
        if(songResultsList.containsKey("myhot")) {
            if(songResultsList.get("myhot").equalsIgnoreCase("true")) {

                sInfo.setMyHot(true);
            } else {
                sInfo.setMyHot(false);
            }
        }

        return sInfo;
    }
}
