/*
 * Stores iHeartRadio stations, genres, states, cities and recent search terms in a local SQLite
 * database, and rebuilds model objects from it. Every method uses the db field, which only open()
 * assigns, so open() must run before any read or write, and close() ends that use. Writes turn
 * models into ContentValues through private helpers. Reads walk cursors back into arrays and data
 * sets. A station is one row in the live station table plus one row per market and one per genre
 * in two link tables keyed by station_id; getStationIdsByMarket and getStationIdsByGenre read
 * those link tables.
 */
package com.solrovia.playfi.sdk.iheartradio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes the iHeartRadio stations, genres, locations and last searches in the local database.
 */

public class IHeartRadioDatabase {

	/**
	 * Assigned by open(); every public method dereferences it, so calling any of them before
	 * open() throws a NullPointerException.
	 */
	private SQLiteDatabase db;

	private final IHeartRadioDatabaseHelper dbHelper;
	/**
	 * The column order is load-bearing: searchFromCursor and saveSearch read the term at index 1
	 * and saveSearch reads the row id at index 0.
	 */
	private final String[] searchColumns = { "_id", "search_term" };

	public IHeartRadioDatabase(Context context) {

		dbHelper = new IHeartRadioDatabaseHelper(context);
	}

	/**
	 * Builds a row for the station-genre link table; the caller adds station_id before inserting.
	 * It uses the link table's column names, not the genre list's.
	 */
	private ContentValues stationGenreValues(Genre genre) {

		ContentValues values = new ContentValues();
		values.put("stations_genre_id", genre.getId());
		values.put("stations_genre_name", genre.getGenreName());

		return values;
	}

	/**
	 * Returns the new row id, or -1 when genre is null (the database is then not touched) or when
	 * SQLiteDatabase.insert reports an error.
	 */
	public long insertGenre(Genre genre) {

		long didInsert = -1;

		if (genre != null) {

			ContentValues values = genreValues(genre);
			didInsert = db.insert("iheartradio_genres_list", null, values);

		}

		return didInsert;
	}

	/**
	 * Close the database *
	 */
	public void close() {

		// Closes the connection that open() obtained; open() must be called again before any
		// further use.
		db.close();

	}

	/**
	 * Given a market id, gets all the stations associated with the Market
	 * 
	 * @param market
	 * @return
	 */
	public String[] getStationIdsByMarket(String market) {

		// Returns the station_id of every link row for the given market id; the caller matches
		// these ids against station rows.
		Cursor stationCursor = db.query("iheartradio_stations_markets", null,
				"stations_market_id=?", new String[] { market }, null, null, null);
		String[] listOfStations = null;
		int index = 0;

		if (stationCursor != null) {

			// The array is sized to the row count, so each row fills one slot. A market with no
			// stations gives a zero-length array; null is returned only when the cursor itself is
			// null.
			listOfStations = new String[stationCursor.getCount()];

			if (stationCursor.moveToFirst()) {

				do {
					String id = stationCursor.getString(stationCursor.getColumnIndex("station_id"));
					listOfStations[index++] = id;

				} while (stationCursor.moveToNext());
			}

			stationCursor.close();
		}

		return listOfStations;
	}

	/**
	 * Given a country (real name), retrieves if there's any data in the database regarding Radio Stations within the Country Requested
	 * 
	 * @return
	 */
	public boolean hasStationsInCountry(String country) {

		// With no % wildcards in the argument, SQLite's LIKE compares the whole column value,
		// ignoring ASCII case. A row whose station_countries holds several countries matches only
		// if the caller supplies wildcards.
		String query = "SELECT  * FROM iheartradio_live_station_list WHERE station_countries LIKE ?";
		// String.valueOf turns a null country into the four-letter text "null".
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(country) });

		int returnCount = 0;

		if (cursor != null) {
			returnCount = cursor.getCount();
			cursor.close();
		}

		// True as soon as at least one station row matched.
		if (returnCount > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Returns every stored state in query order. On an empty table, setStateInfo is never called,
	 * so the returned set keeps its default content.
	 */
	public StateDataSet getStates() {

		StateDataSet states = new StateDataSet();

		Cursor cursor = db.query("iheartradio_states_list", null, null, null, null, null, null);

		// The null test and the close below are split so the cursor is still closed when it has no
		// rows.
		if (cursor != null && cursor.moveToFirst()) {

			State[] listOfStates = new State[cursor.getCount()];

			int index = 0;
			do {

				String stateId = cursor.getString(cursor.getColumnIndex("state_id"));
				String stateName = cursor.getString(cursor.getColumnIndex("state_name"));
				String stateAbb = cursor.getString(cursor.getColumnIndex("state_abbreviation"));

				State state = new State();
				state.setStateId(stateId);
				state.setStateName(stateName);
				state.setStateAbbreviation(stateAbb);

				listOfStates[index++] = state;

			} while (cursor.moveToNext());

			states.setStateInfo(listOfStates);
		}

		if (cursor != null) {
			cursor.close();
		}

		return states;
	}

	/**
	 * Gets the 3 special genres
	 * 
	 * @return
	 */
	public GenreDataSet getSpecialGenres() {

		// Returns only the three named genres, sorted by name. The array is sized to the whole
		// table because the number of matches is not known until the loop ends.
		GenreDataSet listOfGenres = new GenreDataSet();

		String sorting = "genre_name ASC";

		Cursor cursor = db.query("iheartradio_genres_list", null, null, null, null, null, sorting);

		if (cursor != null && cursor.moveToFirst()) {

			Genre[] specialGenres = new Genre[cursor.getCount()];

			int index = 0;
			do {

				int id = cursor.getInt(cursor.getColumnIndex("genre_id"));
				String name = cursor.getString(cursor.getColumnIndex("genre_name"));
				cursor.getString(cursor.getColumnIndex("genre_count"));

				// The three names are compared exactly and with case. getOtherGenres uses the
				// negated test, so the two lists split the table only while both use the same
				// names. Matches are stored from index 0, and the array is cut to the matches
				// after the loop.
				if (name.contentEquals("News & Talk") || name.contentEquals("Public Radio") || name.contentEquals("Sports")) {

					Genre genreObject = new Genre();
					genreObject.setGenreId(id);
					genreObject.setGenreName(name);
					specialGenres[index++] = genreObject;

				}

			} while (cursor.moveToNext());

			// For example, 12 genre rows with 3 matches leave index at 3, so the copy has length 3
			// and no null slots.
			listOfGenres.setGenreInfo(Arrays.copyOf(specialGenres, index));
		}

		if (cursor != null) {
			cursor.close();
		}

		return listOfGenres;
	}

	/**
	 * Opens the database to begin editing/writing
	 */
	public void open() {

		// Must run before any other method, because every method works through the connection
		// stored here.
		db = dbHelper.getWritableDatabase();

	}

	/**
	 * Removes every row but keeps the table, so insertCity can refill it afterwards.
	 */
	public void clearCities() {
		db.execSQL("delete from iheartradio_cities_list");
	}

	/**
	 * Removes every row but keeps the table, so insertState can refill it afterwards.
	 */
	public void clearStates() {
		db.execSQL("delete from iheartradio_states_list");
	}

	

	/**
	 * Builds a row for the genre list table, which getSpecialGenres and getOtherGenres read.
	 */
	private ContentValues genreValues(Genre genre) {

		ContentValues values = new ContentValues();
		values.put("genre_id", genre.getId());
		values.put("genre_name", genre.getGenreName());
		values.put("genre_count", genre.getCount());

		return values;
	}

	/**
	 * This method returns the list of Station IDS given a GENRE ID
	 * 
	 * @param genre
	 * @return
	 */

	public String[] getStationIdsByGenre(int genre) {

		// The genre id is turned into text because selection arguments are passed as strings.
		Cursor stationCursor = db.query("iheartradio_stations_genres", null,
				"stations_genre_id=?", new String[] { String.valueOf(genre) }, null, null, null);
		String[] listOfStations = null;
		int index = 0;

		if (stationCursor != null) {

			listOfStations = new String[stationCursor.getCount()];

			if (stationCursor.moveToFirst()) {

				do {
					String id = stationCursor.getString(stationCursor.getColumnIndex("station_id"));
					listOfStations[index++] = id;

				} while (stationCursor.moveToNext());
			}

			stationCursor.close();
		}

		return listOfStations;
	}

	/**
	 * Returns every stored city in query order, with no sorting, unlike getCitiesByState.
	 */
	public CitiesDataSet getCities() {

		CitiesDataSet cities = new CitiesDataSet();

		Cursor cursor = db.query("iheartradio_cities_list", null, null, null, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {

			City[] listOfCities = new City[cursor.getCount()];

			int index = 0;
			do {

				listOfCities[index++] = cityFromCursor(cursor);

			} while (cursor.moveToNext());

			cities.setCities(listOfCities);
		}

		if (cursor != null) {
			cursor.close();
		}

		return cities;
	}

	/**
	 * Returns the saved search terms reversed from the order the query yields them.
	 */
	public List<IHeartTextHolder> getLastSearches() {

		List<IHeartTextHolder> searches = new ArrayList<IHeartTextHolder>();

		Cursor cursor = db.query("last_search", searchColumns, null, null, null, null, null);

		// On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop body
		// never runs and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			IHeartTextHolder text = searchFromCursor(cursor);
			searches.add(text);
			cursor.moveToNext();

		}

		Collections.reverse(searches);

		cursor.close();

		return searches;
	}

	/**
	 * Returns only the cities whose city_state_id equals the argument, sorted by city name.
	 */
	public CitiesDataSet getCitiesByState(String state) {

		CitiesDataSet cities = new CitiesDataSet();

		Cursor cursor = db.query("iheartradio_cities_list", null, "city_state_id=?",
				new String[] { state }, null, null, "city_name ASC");

		if (cursor != null && cursor.moveToFirst()) {

			City[] listOfCities = new City[cursor.getCount()];

			int index = 0;
			do {

				listOfCities[index++] = cityFromCursor(cursor);

			} while (cursor.moveToNext());

			cities.setCities(listOfCities);
		}

		if (cursor != null) {
			cursor.close();
		}

		return cities;
	}

	/**
	 * Gets every genre listed besides the 3 special
	 * 
	 * @return
	 */
	public GenreDataSet getOtherGenres() {

		// Returns every genre except the three that getSpecialGenres keeps, sorted by name, with
		// the array cut to the matches.
		GenreDataSet listOfGenres = new GenreDataSet();

		String sorting = "genre_name ASC";

		Cursor cursor = db.query("iheartradio_genres_list", null, null, null, null, null, sorting);

		if (cursor != null && cursor.moveToFirst()) {

			Genre[] otherGenres = new Genre[cursor.getCount()];

			int index = 0;
			do {

				int id = cursor.getInt(cursor.getColumnIndex("genre_id"));
				String name = cursor.getString(cursor.getColumnIndex("genre_name"));
				cursor.getString(cursor.getColumnIndex("genre_count"));

				// A row with any other name, including a different spelling or case of the three
				// names, lands in this list.
				if (!name.contentEquals("News & Talk") && !name.contentEquals("Public Radio") && !name.contentEquals("Sports")) {

					Genre genreObject = new Genre();
					genreObject.setGenreId(id);
					genreObject.setGenreName(name);
					otherGenres[index++] = genreObject;

				}

			} while (cursor.moveToNext());

			listOfGenres.setGenreInfo(Arrays.copyOf(otherGenres, index));
		}

		if (cursor != null) {
			cursor.close();
		}

		return listOfGenres;
	}

	/**
	 * Inserts City in database
	 * 
	 * @param city
	 */
	public long insertCity(City city) {

		long didInsert = -1;

		if (city != null) {

			ContentValues values = cityValues(city);
			didInsert = db.insert("iheartradio_cities_list", null, values);

		}

		return didInsert;
	}

	/**
	 * Reads the nine columns that cityValues writes and nests them as City, then State, then
	 * Country. Any column renamed in one of these methods must be renamed in the other.
	 */
	private City cityFromCursor(Cursor cursor) {

		String cityName = cursor.getString(cursor.getColumnIndex("city_name"));
		String cityId = cursor.getString(cursor.getColumnIndex("city_id"));
		String cityAbb = cursor.getString(cursor.getColumnIndex("city_abbreviation"));
		String stateName = cursor.getString(cursor.getColumnIndex("city_state"));
		String stateId = cursor.getString(cursor.getColumnIndex("city_state_id"));
		String stateAbb = cursor.getString(cursor.getColumnIndex("city_state_abbreviation"));
		String countryName = cursor.getString(cursor.getColumnIndex("city_country"));
		String countryId = cursor.getString(cursor.getColumnIndex("city_country_id"));
		String countryAbb = cursor.getString(cursor.getColumnIndex("city_country_abbreviation"));

		City city = new City();
		city.setName(cityName);
		city.setCityId(cityId);
		city.setAbbreviation(cityAbb);

		State state = new State();
		state.setStateId(stateId);
		state.setStateName(stateName);
		state.setStateAbbreviation(stateAbb);

		Country country = new Country();
		country.setName(countryName);
		country.setCountryId(countryId);
		country.setAbbreviation(countryAbb);

		state.setCountry(country);
		city.setStateInfo(state);

		return city;
	}

	/**
	 * Retrieves a Radio Station from the ID
	 * 
	 * @param id
	 *            - {String} - station id
	 * @return {LiveStation} live station model object
	 */
	public LiveStation getLiveStation(String id) {

        // Stays null when no row has this id; updateStation relies on that null to choose the
        // insert path.
        LiveStation station = null;

		Cursor cursor = db.query("iheartradio_live_station_list", null, "station_id=?",
				new String[] { id }, null, null, null);

		// Only the first matching row is read; any further rows with the same id are ignored.
		if (cursor != null && cursor.moveToFirst()) {

			String band = cursor.getString(cursor.getColumnIndex("station_band"));
			int count = cursor.getInt(cursor.getColumnIndex("station_count"));
			String cume = cursor.getString(cursor.getColumnIndex("station_cume"));
			String callLetters = cursor.getString(cursor.getColumnIndex("station_call_letter"));
			String callLetterAlias = cursor.getString(cursor.getColumnIndex("station_call_letter_alias"));
			String callLetterRoyalty = cursor.getString(cursor
					.getColumnIndex("station_call_letter_royalty"));
			String countries = cursor.getString(cursor.getColumnIndex("station_countries"));
			String description = cursor.getString(cursor.getColumnIndex("station_description"));
			String esid = cursor.getString(cursor.getColumnIndex("station_esid"));
			String format = cursor.getString(cursor.getColumnIndex("station_format"));
			String frequency = cursor.getString(cursor.getColumnIndex("station_frequency"));
			int stationId = cursor.getInt(cursor.getColumnIndex("station_id"));
			// Only a stored value of exactly 1 counts as active; 0, any other number or NULL read
			// as inactive.
			boolean active = cursor.getInt(cursor.getColumnIndex("station_is_active")) == 1 ? true : false;
			String logo = cursor.getString(cursor.getColumnIndex("station_logo"));
			String modified = cursor.getString(cursor.getColumnIndex("station_modified"));
			String name = cursor.getString(cursor.getColumnIndex("station_name"));
			String provider = cursor.getString(cursor.getColumnIndex("station_provider"));
			String rds = cursor.getString(cursor.getColumnIndex("station_rds"));
			String responseType = cursor.getString(cursor.getColumnIndex("station_response_type"));
			cursor.getString(cursor.getColumnIndex("station_score"));
			String streamFlv = cursor.getString(cursor.getColumnIndex("station_stream_flv"));
			String streamHLS = cursor.getString(cursor.getColumnIndex("station_stream_hls"));
			String streamPLS = cursor.getString(cursor.getColumnIndex("station_stream_pls"));
			String streamRTMP = cursor.getString(cursor.getColumnIndex("station_stream_secure_rtmp"));
			String streamShoutcast = cursor.getString(cursor.getColumnIndex("station_stream_shoutcast"));
			String streamSTW = cursor.getString(cursor.getColumnIndex("station_stream_stw"));
			String website = cursor.getString(cursor.getColumnIndex("station_website"));

			station = new LiveStation();
			station.setBand(band);
			station.setCount(count);
			// Cume is read as text and parsed here; text that is not a decimal long, including a
			// NULL column, throws NumberFormatException.
			station.setCume(Long.valueOf(cume));
			station.setCountries(countries);
			station.setCallLetters(callLetters);
			station.setCallLetterAlias(callLetterAlias);
			station.setCallLetterRoyalty(callLetterRoyalty);
			station.setDescription(description);
			station.setEsid(esid);
			station.setFormat(format);
			station.setFreq(frequency);
			station.setId(stationId);
			station.setIsActive(active);
			station.setLogo(logo);
			station.setModified(modified);
			station.setName(name);
			station.setProvider(provider);
			station.setRds(rds);
			station.setResponseType(responseType);
			station.setFlvStream(streamFlv);
			station.setHlsStream(streamHLS);
			station.setPlsStream(streamPLS);
			station.setSecureRtmpStream(streamRTMP);
			station.setShoutcastStream(streamShoutcast);
			station.setStwStream(streamSTW);
			station.setWebsite(website);
		}

		if (cursor != null) {
			cursor.close();
		}

		return station;
	}

	// City sql query model
	private ContentValues cityValues(City city) {

		ContentValues values = new ContentValues();
		values.put("city_id", city.getCityId());
		values.put("city_name", city.getName());
		values.put("city_abbreviation", city.getAbbreviation());
		values.put("city_state_id", city.getStateInfo().getStateId());
		values.put("city_state", city.getStateInfo().getStateName());
		values.put("city_state_abbreviation", city.getStateInfo().getStateAbbreviation());
		values.put("city_country", city.getStateInfo().getCountry().getName());
		values.put("city_country_id", city.getStateInfo().getCountry().getCountryId());
		values.put("city_country_abbreviation", city.getStateInfo().getCountry().getAbbreviation());

		return values;
	}

	/**
	 * Builds a state row whose columns match the names getStates reads.
	 */
	private ContentValues stateValues(State state) {

		ContentValues values = new ContentValues();
		values.put("state_id", state.getStateId());
		values.put("state_name", state.getStateName());
		values.put("state_abbreviation", state.getStateAbbreviation());

		return values;
	}

	/**
	 * Update a Station given the Station ID
	 * 
	 * @param station
	 */
	public int updateStation(LiveStation station) {

		int rowsUpdated = -1;

		if (station != null) {

			// The existing row is looked up first; the result decides between update and insert.
			LiveStation currentStation = getLiveStation(String.valueOf(station.getId()));
			if (currentStation != null) {

				IHeartLogger.log("IHEARTRADIO", "Updating station : " + currentStation.getName());

				ContentValues values = stationValues(station);
				rowsUpdated = db.update("iheartradio_live_station_list", values, "station_id=?",
						new String[] { String.valueOf(station.getId()) });

				if (rowsUpdated != -1) {

					// MARKETS STUFF
					if (station.getMarkets() != null && station.getMarkets().length > 0) {
						db.delete("iheartradio_stations_markets", "station_id=?",
								new String[] { String.valueOf(station.getId()) });
						for (MarketDataSet mds : station.getMarkets()) {

							ContentValues vals = marketValues(mds);
							vals.put("station_id", station.getId());

							db.insert("iheartradio_stations_markets", null, vals);
						}
					}

					// GENRES STUFF
					if (station.getGenres() != null && station.getGenres().length > 0) {
						db.delete("iheartradio_stations_genres", "station_id=?",
								new String[] { String.valueOf(station.getId()) });
						for (Genre stationGenre : station.getGenres()) {

							ContentValues vals = stationGenreValues(stationGenre);
							vals.put("station_id", station.getId());

							db.insert("iheartradio_stations_genres", null, vals);

						}
					}

				}

			} else {
				// Station ID doesn't exist, so insert it
				IHeartLogger.log("IHEARTRADIO", "Inserting station on delta: " + station.getName());
				// The new row id from insertStation is not passed back; the method still returns
				// -1 on this path.
				insertStation(station);
			}

		}

		// This holds the row count of the station update.
		return rowsUpdated;
	}

	/**
	 * City and state ids are parsed with Integer.valueOf, so non-numeric ids throw
	 * NumberFormatException before anything is inserted.
	 */
	private ContentValues marketValues(MarketDataSet mds) {

		ContentValues values = new ContentValues();
		values.put("stations_market_id", Integer.valueOf(mds.getCityId()));
		values.put("stations_market_name", mds.getCity());
		values.put("stations_market_state", mds.getStateName());
		values.put("stations_market_state_id", Integer.valueOf(mds.getStateId()));
		values.put("stations_market_state_abbreviation", mds.getStateAbbreviation());

		return values;
	}

	/**
	 * Returns the new row id, or -1 for a null state or a failed insert.
	 */
	public long insertState(State state) {

		long didInsert = -1;

		if (state != null) {

			ContentValues values = stateValues(state);
			didInsert = db.insert("iheartradio_states_list", null, values);

		}

		return didInsert;
	}

	/**
	 * Inserts the station together with its markets and genres
	 * 
	 * @param station
	 *            - data from the station model
	 */
	public long insertStation(LiveStation station) {

		long result = -1;

		if (station != null) {

			ContentValues values = stationValues(station);
			result = db.insert("iheartradio_live_station_list", null, values);

			if (result != -1) {

				// Markets Stuff
				if (station.getMarkets() != null && station.getMarkets().length > 0) {
					for (MarketDataSet mds : station.getMarkets()) {

						ContentValues vals = marketValues(mds);
						vals.put("station_id", station.getId());

						db.insert("iheartradio_stations_markets", null, vals);
					}
				}

				// Genres Stuff
				if (station.getGenres() != null && station.getGenres().length > 0) {
					for (Genre stationGenre : station.getGenres()) {

						ContentValues vals = stationGenreValues(stationGenre);
						vals.put("station_id", station.getId());

						db.insert("iheartradio_stations_genres", null, vals);

					}
				}

			}
		}

		return result;
	}

	/**
	 * Index 1 is search_term, because searchColumns lists _id first.
	 */
	private IHeartTextHolder searchFromCursor(Cursor cursor) {

		IHeartTextHolder text = new IHeartTextHolder();
		text.setValue(cursor.getString(1));
		return text;
	}

	/**
	 * Saves the term as a new row after deleting every stored row equal to it ignoring case.
	 * Example: with "Jazz" stored, saveSearch("jazz") removes that row and inserts "jazz", so the
	 * term is kept once, in its newest spelling.
	 */
	public void saveSearch(String searchTerm) {

		ContentValues values = new ContentValues();
		values.put("search_term", searchTerm);

		Cursor cursor = db.query("last_search", searchColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			if (cursor.getString(1).equalsIgnoreCase(searchTerm)) { // if = to an existing search term remove it
				deleteSearch(cursor.getLong(0));
			}
			cursor.moveToNext();
		}
		cursor.close();

		db.insert("last_search", null, values);

	}

	/**
	 * Removes every saved search but keeps the table.
	 */
	public void clearSearches() {

		String query = "DELETE FROM last_search";
		db.execSQL(query);

	}

	/**
	 * The id is a long, so building the where clause by concatenation yields only digits and an
	 * optional sign.
	 */
	private void deleteSearch(long text) {

		db.delete("last_search", "_id = " + text, null);

	}

	/**
	 * The column names must match those getLiveStation reads. station_id comes from the model, so
	 * insert and update both use the same key.
	 */
	private ContentValues stationValues(LiveStation station) {

		ContentValues values = new ContentValues();
		values.put("station_band", station.getBand());
		values.put("station_call_letter", station.getCallLetters());
		values.put("station_call_letter_alias", station.getCallLetterAlias());
		values.put("station_call_letter_royalty", station.getCallLetterRoyalty());
		values.put("station_count", station.getCount());
		values.put("station_cume", station.getCume());
		values.put("station_countries", station.getCountries());
		values.put("station_description", station.getDescription());
		values.put("station_esid", station.getEsid());
		values.put("station_format", station.getFormat());
		values.put("station_frequency", station.getFreq());
		values.put("station_format", station.getFormat());
		values.put("station_is_active", station.isActive() ? 1 : 0);
		values.put("station_id", station.getId());
		values.put("station_logo", station.getLogo());
		values.put("station_modified", station.getModified());
		values.put("station_name", station.getName());
		values.put("station_provider", station.getProvider());
		values.put("station_rds", station.getRds());
		values.put("station_score", station.getScore());
		values.put("station_stream_flv", station.getFlvStream());
		values.put("station_stream_hls", station.getHlsStream());
		values.put("station_stream_pls", station.getPlsStream());
		values.put("station_stream_secure_rtmp", station.getSecureRtmpStream());
		values.put("station_stream_shoutcast", station.getShoutcastStream());
		values.put("station_stream_stw", station.getStwStream());
		values.put("station_website", station.getWebsite());

		return values;

	}

}
