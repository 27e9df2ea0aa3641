package unnamed;

import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;
import com.renrito.colorcatch.datamodel.Texture;
import com.renrito.colorcatch.datamodel.TextureGroup;
import com.renrito.davies_colorgram.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwatchManager {

	// Temporary members used to parse data
	public static String colorName;
	public static String colorSubName;
	public static double firstComponent;
	public static double secondComponent;
	public static double thirdComponent;
	public static int redLevel;
	public static int greenLevel;
	public static int blueLevel;
	public static int extraIndex1;
	public static int extraIndex2;
	public static int extraIndex3;
	public static int extraIndex4;
	public static int pageNumber;
	public static int extraCount;
	public static double extraValue1;
	public static double extraValue2;
	public static double extraValue3;
	public static double extraValue4;
	public static double extraValue5;
	public static double extraValue6;
	public static String colorFullName;
	// Key is the color code found several times, value is swatchColorList
	// corresponding to that color code
	public static Map<String, List<SwatchColor>> duplicateColorMap;
	public static String[] nameParts;
	public static int pageId;
	public static String[] pageParts;

	/**
	 * Remove temporary swatches
	 */
	public static void deleteTemporarySwatches() {

		List<Swatch> list =
				ColorcatchApplication.getInstance().daoSession.getSwatchDao().loadAll();
		// Status 2 marks a swatch whose install did not finish. Deleting it lets installSwatch
		// recreate it.
		for(Swatch swatch : list) {
			// Status 2 is the temporary status
			if (swatch.getStatus() == 2) {
				ColorcatchApplication.getInstance().daoSession.getSwatchDao().delete(swatch);
			}
		}
	}

	/**
	 * Is DebugDeep set for this Swatch ?
	 *
	 * @param name Name of the Swatch
	 * @return True if we need to activate DebugDeep for this swatch
	 */
	public static boolean isDeepDebugSwatch(String name) {
		boolean deepDebug = false;
		// Compare with debug swatches from IDs of strings.xml if we have to
		// activate deep debug
		String [] dbg_swatch_names = ColorcatchApplication.getAppContext().getResources().
				getStringArray(R.array.dbg_swatchs_to_dbg_deep);
		// An empty resource array means no swatch gets deep debugging.
		if (dbg_swatch_names.length > 0) {
			// We have to activate deep debug for some swatches, now check if
			// we have to deep debug this one
			for (String dbg_swatch_name : dbg_swatch_names) {
				if (dbg_swatch_name.equals(name)) {
					// We found a swatch with the same name
					deepDebug = true;
					break;
				}
			}
		}
		return deepDebug;
	}

	/**
	 * Remove enclosing quotes from value retrieved
	 *
	 * @param value Value to parse
	 * @return Value or Empty string in case not initialized
	 */
	public static String parseCsvValue(String value) {
		// With no quote, the text before the first ";" is kept. For example, "abc;def" gives
		// "abc", and ";" splits to an empty array, so the result is "".
		String out = "";
		if (value.length() == 0) {
			// We keep empty string in this case
		} else if (value.charAt(0) == '\"') {
			// There is quote enclosing string : retrieve what's inside
			String [] file_strings = value.split("\"");
			String tail = file_strings[file_strings.length - 1];
			out = value.substring(1, value.length() - tail.length() - 1);
		} else {
			// No quote in input string, keep the part before the first semicolon
			String [] file_strings = value.split(";");
			if (file_strings.length == 0)
			{
				// We just keep out as empty string
			} else {
				out = file_strings[0];
			}
		}
		return out;
	}

	/**
	 * Get first color found having correct pageID within list
	 *
	 * @param color_list SwatchColor list, must not be empty
	 * @return First SwatchColor with correct pageID or the first element by default
	 */
	public static SwatchColor takeMatchingColor(List<SwatchColor> color_list) {
		SwatchColor chosen_color = null;

		//We try to get the same swatchPage
		for(SwatchColor swcolor : color_list) {
			// pageId is the static value from the most recent parseSwatchColumns call, so this
			// only matches correctly right after a line has been parsed.
			if (swcolor.getPage().getPageNumber() == pageId) {
				chosen_color = swcolor;
				break;
			}
		}

		// When no color sits on the current page, the first one is taken. Because of this the list
		// must not be empty, or get(0) throws.
		if (chosen_color == null) {
			// Take first one by default
			chosen_color = color_list.get(0);
		}
		// Tag this SwatchColor not to take it anymore
		color_list.remove(chosen_color);
		return chosen_color;
	}

	/**
	 * Install a Swatch from raw content
	 * @param data_str Content describing the Swatch in raw format. header description
	 *                 on first lines and then one color per line.
	 */
	public static void installSwatch(String data_str, int IDInput, int status, String hash) {

		// An install goes ahead only when no swatch has this server id or the existing one is
		// still temporary (status 2). A fully installed swatch is never overwritten here.
		Swatch existing_swatch = Swatch.findByServerId(IDInput);
		if (existing_swatch == null || existing_swatch.getStatus() == 2) {

			// If required, we delete the swatch having that ID and a temporary status
			if (existing_swatch != null && existing_swatch.getStatus() == 2) {
				String message = String.format("We delete swatch %s because of " +
						"temporary status ", IDInput);
				Swatch.deleteSwatch(existing_swatch);
			}

			ColorcatchApplication application = ColorcatchApplication.getInstance();

			// Split content into lines
			String[] lines = data_str.split("\r\n|\r|\n");

			// Activate debug ?
			boolean debug = application.getResources().
					getBoolean(R.bool.dbg_swatchs_install_or_update);
			if (debug) {
				String message = "Install swatch with ID:" + IDInput + " from csv data containing:" + lines.length + " lines";
			}

			// Header lines first, then one color per line
			if (lines.length > 0) {

				if (debug) {
					// Print swatch data lines to debug file
					for (int line = 0; line < 9; line++) {
						String message = "Datas at : " + Integer.toString(line) + " ---- " + lines[line];
					}
				}

				// The header is read by fixed position: line 1 is the name, 2 the shop URL, 3 the
				// web URL, 4 the version, 5 the category and 6 the in-app id. Data shorter than 8
				// lines throws here, and a version that is not an integer throws at parseInt.
				Swatch swatch = new Swatch();
				swatch.setName(parseCsvValue(lines[1]));
				swatch.setServerId((long) IDInput);
				swatch.setShopUrl(parseCsvValue(lines[2]));
				swatch.setWebUrl(parseCsvValue(lines[3]));
				swatch.setSummary("");
				swatch.setVersion(Integer.parseInt(parseCsvValue(lines[4])));
				swatch.setCategory(parseCsvValue(lines[5]));
				swatch.setInappId(parseCsvValue(lines[6]));
				swatch.setHash(hash);
				swatch.setFlagged(false);
				// Check if this swatch comes with Primary nanoColors
				swatch.setHasNanoColors(lines[7].split(";").length > 22);
				// Check if this swatch comes with Secondary nanoColors
				swatch.setHasNanoColorsSecondary(lines[7].split(";").length > 25);

				// The download runs on its own thread, so installation does not wait for it and
				// does not learn whether it succeeded.
				if (lines[0].startsWith("http")) {
					//We launch the download of the image to the internal storage
					final String url = lines[0];
					new Thread(new Runnable() {
						@Override
						public void run() {
							FileUtils.downloadFile(url);
						}
					}).start();
				}

				// Only the last path segment is kept. For example, "a/b/file.csv" gives
				// "file.csv", while a value with no "/" goes through parseCsvValue.
				String[] compose_path = lines[0].split("/");
				if (compose_path.length == 1) {
					// CSV Direct in plane file name
					swatch.setImportPath(parseCsvValue(lines[0]).trim());
				} else {
					// Keep the last part of the path
					swatch.setImportPath(compose_path[compose_path.length - 1].trim());
				}

				swatch.setModifiedDate(new Date());
				// This is a temporary Swatch building in progress
				swatch.setStatus(2);

				// Set Swatch into database
				application.daoSession.getSwatchDao().insert(swatch);

				// Run the creation loop of the swatch colors in a database transaction
				final SwatchCreationTask creationTask = new SwatchCreationTask(swatch,
						lines,
						swatch.getDatabaseId());
				long startTime = System.currentTimeMillis();

				// All pages and colors are created inside one database transaction.
				application.daoSession.runInTx(creationTask);

				if (debug) {
					String message = "Swatch insert timing: " + (System.currentTimeMillis() - startTime) / 1000L;
				}

				// Update status of the Swatch to final status
				swatch.setStatus(status);
				application.daoSession.getSwatchDao().update(swatch);

				// If this Swatch is our Default one, save it
				if (IDInput == application.getResources().getInteger(R.integer.default_swatch_id)) {
					if (debug) {
						String message = "We set default Swatch " + IDInput;
					}
					application.setDefaultSwatch(swatch);
					application.applicationState.saveDefaultSwatch(application.getDefaultSwatch());
				}
			}
		} else {
			// Ignore installation request for an existing Swatch
		}
	}

	/**
	 * Install a Swatch having its content stored in an application Asset
	 *
	 * @param filename File to do install Swatch from
	 */
	public static void installSwatchFromAsset(String filename, int IDInput, int status, String hash) {
		String datas =
				StringChecks.readAsString(FileUtils.readAsset("swatchs/" + filename));
		if (StringChecks.isNotEmpty(datas)) {
			try {
				// Any exception during installation is logged and swallowed here. A swatch that
				// was already inserted then keeps the temporary status.
				installSwatch(datas, IDInput, status, hash);
			} catch (Exception e) {
				Logger.log(Log.ERROR, "SwatchManager", "*** Swatch installation from " + filename + " failed ***", e);
			}
		}
	}

	/**
	 * Install a list of possible Textures linked to Swatch
	 *
	 * @param filename Asset file to install Textures from
	 */
	public static void installTextureEffect(String filename) {
		String debugMessage = "installTextureEffect: " + filename;
		String datas =
				StringChecks.readAsString(FileUtils.readAsset("swatchs/" + filename));
		if (StringChecks.isNotEmpty(datas)) {
			loadTexturesFromCsv(datas);
		}
	}

	/**
	 * Parse a text file and retrieve Textures descriptions as described in text
	 * file
	 *
	 * @param textureFile File to parse
	 */
	public static void loadTexturesFromCsv(String textureFile) {
		String[] csvtextures_lines = textureFile.split("\r\n|\r|\n");

		int index = 0;
		// New groups are numbered after the groups already stored. For example, with 3 existing
		// groups the first group of this file gets position 3.
		int indexTextureGroup = (int) ColorcatchApplication.getInstance().daoSession.
				getTextureGroupDao().queryBuilder().count();
		// Format of the CSV file is :
		// TexturePage;<TexturePageName>
		// Texture;<URL1>;<NomTexture1>
		// Texture;<URL2>;<NomTexture2>
		// .
		TextureGroup textureGroup = null;

		if (csvtextures_lines.length > 0) {

			List<Texture> textureList = new ArrayList<>();

			for (String value : csvtextures_lines) {
				String[] line = value.split(";");
				if (line.length > 1) {
					// Lines with fewer than 2 columns are skipped. A "Texture" line needs 3
					// columns, since it reads line[2].
					if (line[0].equals("TexturePage")) {
						textureGroup = new TextureGroup();
						textureGroup.setName(line[1]);
						textureGroup.setTextureGroupStatus(0);
						textureGroup.setPosition(indexTextureGroup);
						indexTextureGroup++;
						ColorcatchApplication.getInstance().daoSession.getTextureGroupDao().insert(textureGroup);
						//Reinitialise index to 0
						index = 0;
					} else if (line[0].equals("Texture")) {
						Texture texture = new Texture();
						texture.setName(line[2]);
						texture.setImageURL(line[1]);
						texture.setTextureStatus(0);
						texture.setPosition(index);
						texture.setTextureGroupId(textureGroup.getId());
						textureList.add(texture);
						index++;
					}
				}
			}
			// All textures are inserted in one batch after parsing, while groups are inserted one
			// by one as they appear so their ids exist for the textures.
			ColorcatchApplication
					.getInstance().daoSession.getTextureDao().insertInTx(textureList);
		}
	}

	/**
	 * Update a Swatch from raw content
	 * @param data_str Content describing the Swatch in raw format. header description
	 *                 on first lines and then one color per line.
	 */
	public static void updateSwatch(String data_str, int swatch_id, String hash,
									boolean update_colors, boolean update_image) {
		ColorcatchApplication application = ColorcatchApplication.getInstance();


		// Split content into lines
		String[] lines = data_str.split("\r\n|\r|\n");
		// The swatch is looked up by server id. When it is not found, nothing is changed.
		Swatch swatch = Swatch.findByServerId(swatch_id);
		// Activate debug ?
		boolean debug = application.getResources().getBoolean(R.bool.dbg_swatchs_install_or_update);
		if (debug) {
			String message = "Update swatch with ID : " + swatch_id + " from csv data containing : " + lines.length + " lines";
		}

		// Header lines first, then one color per line
		if (lines.length > 0) {

			if (swatch == null) {
				if (debug) {
					String message = "Error getting Swatch with ID = " + swatch_id;
				}
			} else {
				// The modified date is bumped only when a download is started.
				if (update_image && lines[0].startsWith("http")) {
					//We launch the download of the image to the internal storage
					final String url = lines[0];
					new Thread(new Runnable() {
						@Override
						public void run() {
							FileUtils.downloadFile(url);
						}
					}).start();
					//We update the Modified date
					swatch.setModifiedDate(new Date());
				}
				if (update_colors) {
					swatch.setName(parseCsvValue(lines[1]));

					if (debug) {
						String message = "Swatch name is " + swatch.getName();
					}
					swatch.setServerId((long) swatch_id);
					swatch.setShopUrl(parseCsvValue(lines[2]));
					swatch.setWebUrl(parseCsvValue(lines[3]));
					swatch.setSummary("");
					swatch.setVersion(Integer.parseInt(parseCsvValue(lines[4])));
					swatch.setCategory(parseCsvValue(lines[5]));
					swatch.setInappId(parseCsvValue(lines[6]));
					swatch.setHash(hash);
					// Check if this swatch comes with Primary nanoColors
					swatch.setHasNanoColors(
							lines[7].split(";").length > 22);
					// Check if this swatch comes with Secondary nanoColors
					swatch.setHasNanoColorsSecondary(
							lines[7].split(";").length > 25);
					//We update the Modified date
					swatch.setModifiedDate(new Date());
					// Update swatch into database
					application.daoSession.getSwatchDao().update(swatch);
					// Run the update loop of the swatch colors in a database transaction
					final SwatchUpdateTask theTask = new SwatchUpdateTask(swatch, lines);
					application.daoSession.runInTx(theTask);
				}

				long startTime = System.currentTimeMillis();
				if (debug) {
					String message = "Swatch update timing: " + (System.currentTimeMillis() - startTime) / 1000L;
				}

				// This step runs whether or not colors were updated, so the import path always
				// follows line 0.
				String[] compose_path = lines[0].split("/");
				if (compose_path.length == 1) {
					// CSV Direct in plane file name
					swatch.setImportPath(parseCsvValue(lines[0]));
				} else {
					// Keep the last part of the path
					swatch.setImportPath(compose_path[compose_path.length - 1]);
				}
				application.daoSession.getSwatchDao().update(swatch);
			}
		}
	}

	/**
	 * Update a Swatch from a CSV file stored in the application Assets
	 *
	 * @param filename File to do update Swatch data from
	 */
	public static void updateSwatchFromFile(String filename, int id_swatch, String hash) {
		String datas =
				StringChecks.readAsString(FileUtils.readAsset("swatchs/" + filename));
		if (StringChecks.isNotEmpty(datas)) {
			String message = "We launch update from CSVData File " + filename;
			updateSwatchData(datas, id_swatch, hash);
		}
	}

	/**
	 * Parse the columns of a color line and store the values into the
	 * temporary members
	 *
	 * @param datas Columns of the line
	 * @param strBuilder Accumulator for error messages
	 * @return Result of the RGB values check
	 */
	public static boolean parseSwatchColumns(String[] datas, StringBuilder strBuilder) {
		// Column 15 holds the color code and its names
		String[] names = datas[15].trim().split("\\(\\*\\-\\)");
		nameParts = names;
		// The code comes before "(*-)". The rest splits on "($-)" into subname and suffix. For
		// example, "A12(*-)Blue($-)Light" gives code "A12", subname "Blue" and full name "Blue
		// Light", while "A12(*-)Blue" gives subname "Blue" and no full name.
		colorName = names[0];
		colorFullName = null;
		if (names.length == 2) {
			String[] subNames = names[1].split("\\(\\$\\-\\)");
			if (subNames.length > 1) {
				colorSubName = subNames[0];
				colorFullName = colorSubName + " " + subNames[1];
			} else {
				colorSubName = nameParts[1];
				colorFullName = null;
			}
		}
		// A page id that is not an integer throws a NumberFormatException, which propagates to the
		// caller.
		pageId = Integer.parseInt(datas[16].trim());
		// Column 17 is "<sort order>/<page number>"
		String[] parts = datas[17].split("/");
		pageParts = parts;
		// Without a "/" in column 17, pageNumber keeps whatever the caller set before parsing,
		// which the tasks set to the swatch version.
		if (parts.length > 1) {
			pageNumber = Integer.parseInt(parts[1].trim());
		}
		boolean rgbResult;
		// LAB takes priority. With LAB given, RGB columns 5 to 7 are used if present, or else
		// derived from LAB. With no LAB, RGB must be present and LAB is derived from it.
		if (!datas[8].equals("-")) {
			// LAB values are given
			ColorPoint lab = new ColorPoint(Double.parseDouble(datas[8].trim()), Double.parseDouble(datas[9].trim()),
					Double.parseDouble(datas[10].trim()));
			firstComponent = lab.lightness;
			secondComponent = lab.greenRed;
			thirdComponent = lab.blueYellow;
			if (!datas[5].equals("-")) {
				int red = Integer.parseInt(datas[5].trim());
				int green = Integer.parseInt(datas[6].trim());
				int blue = Integer.parseInt(datas[7].trim());
				rgbResult = validateRgb(new int[]{red, green, blue}, strBuilder);
				redLevel = ColorScale.clamp(red);
				greenLevel = ColorScale.clamp(green);
				blueLevel = ColorScale.clamp(blue);
			} else {
				// No RGB values, compute them from LAB
				RgbColor rgb = ColorConverter.labToRgb(lab);
				rgbResult = validateRgb(new int[]{(int) rgb.red, (int) rgb.green, (int) rgb.blue}, strBuilder);
				redLevel = ColorScale.clamp((int) rgb.red);
				greenLevel = ColorScale.clamp((int) rgb.green);
				blueLevel = ColorScale.clamp((int) rgb.blue);
			}
		} else {
			// No LAB values, compute them from RGB
			RgbColor rgb = new RgbColor(Double.parseDouble(datas[5].trim()), Double.parseDouble(datas[6].trim()),
					Double.parseDouble(datas[7].trim()));
			redLevel = ColorScale.clamp((int) rgb.red);
			greenLevel = ColorScale.clamp((int) rgb.green);
			blueLevel = ColorScale.clamp((int) rgb.blue);
			ColorPoint lab = ColorConverter.rgbToLab(rgb);
			firstComponent = lab.lightness;
			secondComponent = lab.greenRed;
			thirdComponent = lab.blueYellow;
			// The result here is false, just as validateRgb always returns, so every branch yields
			// false.
			rgbResult = false;
		}
		// When column 11 is "-", the extra indexes keep the values set by resetParsedValues.
		if (!datas[11].equals("-")) {
			extraIndex1 = Integer.parseInt(datas[11].trim());
			extraIndex2 = Integer.parseInt(datas[12].trim());
			extraIndex3 = Integer.parseInt(datas[13].trim());
			extraIndex4 = Integer.parseInt(datas[14].trim());
		}
		extraCount = 0;
		if (!datas[18].equals("-")) {
			extraCount = Integer.parseInt(datas[18].trim());
		}
		// The coordinates are zeroed on every line because resetParsedValues does not touch them.
		// A line without them must not inherit the previous line's values.
		extraValue6 = 0.0;
		extraValue5 = 0.0;
		extraValue4 = 0.0;
		extraValue3 = 0.0;
		extraValue2 = 0.0;
		extraValue1 = 0.0;
		// Primary nanoColors coordinates
		if (datas.length > 22 && StringChecks.areDefined(datas[22], datas[23], datas[24])) {
			extraValue1 = Double.parseDouble(datas[22].trim());
			extraValue2 = Double.parseDouble(datas[23].trim());
			extraValue3 = Double.parseDouble(datas[24].trim());
		}
		// Secondary nanoColors coordinates
		if (datas.length > 25 && StringChecks.areDefined(datas[25], datas[26], datas[27])) {
			extraValue4 = Double.parseDouble(datas[25].trim());
			extraValue5 = Double.parseDouble(datas[26].trim());
			extraValue6 = Double.parseDouble(datas[27].trim());
		}
		return rgbResult;
	}

	public static void resetParsedValues() {
		// Values that a line can omit get placeholders far outside what the parsed values hold, so
		// an omitted value never looks like one that was read. Call this before each
		// parseSwatchColumns.
		nameParts = null;
		// Temporary members used to parse data
		colorName = "";
		colorSubName = "";
		firstComponent = -100000;
		secondComponent = -100000;
		thirdComponent = -100000;
		redLevel = -10;
		greenLevel = -10;
		blueLevel = -10;
		extraIndex1 = -10;
		extraIndex2 = -10;
		extraIndex3 = -10;
		extraIndex4 = -10;
	}

	public static void truncateColorNames(ColorcatchApplication application) {
		List<SwatchColor> swatchColors =
				application.daoSession.getSwatchColorDao().loadAll();
		for (SwatchColor color : swatchColors) {
			// Code and name are truncated to 20 characters for the alternate code and description
			// fields, and all colors are written in one batch.
			color.setAlternateCode(StringChecks.truncate(color.getCode(), 20));
			color.setDescription(StringChecks.truncate(color.getName(), 20));
		}
		application.daoSession.getSwatchColorDao().updateInTx(swatchColors);
	}

	/**
	 * Every update goes through updateSwatch with update_colors set and update_image cleared, so
	 * the colors are reworked but the image is never downloaded again from this entry point.
	 */
	public static void updateSwatchData(final String data_str, int swatch_id, String hash) {
		/* Swatch Updating Logic

		Colors are matched by their code.

		- existing colors whose code is found in the new data are updated
		- codes of the new data not found in the existing colors are created
		- codes found several times in the existing swatch are kept in a map
		  keyed by color code; each occurrence takes the next SwatchColor
		  from the list for updating.

		*/

		updateSwatch(data_str, swatch_id, hash, true, false);
	}

	/**
	 * Updates the pages and colors of a Swatch from the lines of its CSV data
	 */
	public static class SwatchUpdateTask implements Runnable {

		public Swatch swatch;
		public String[] lines;

		public SwatchUpdateTask(Swatch swatchInput, String[] linesInput) {
			swatch = swatchInput;
			lines = linesInput;
		}

		@Override
		public void run() {
			ColorcatchApplication application = ColorcatchApplication.getInstance();

			List<SwatchColor> swatchColorList = new ArrayList<>();
			// Every color of the swatch is gathered first. Each color matched by a line is taken
			// out of this list, so after the loop it holds only the colors the new data no longer
			// mentions.
			for (SwatchPage swatchPage : swatch.getPages()) {
				for (SwatchColor swatchColor : swatchPage.getSwatchColors()) {
					// Collect all colors of the swatch
					swatchColorList.add(swatchColor);
				}
			}
			// Lines 0 to 6 are header, so the color loop starts at index 7.
			int rowCount = lines.length;
			// number of data chunks per line
			String datas[];

			int sortOrder = 0;
			int currentPageID = 0;
			SwatchPage currentPage = null;
			List<SwatchPage> pageList;
			StringBuilder strBuilder = new StringBuilder();
			//extract  filename correctly
			String filename = null;
			// Deep debugging is chosen by swatch name, as listed in the resource array.
			boolean debug_deep = SwatchManager.checkDeepDebugSwatch(swatch.getName());
			// The version is read once before the loop and reused as the default page number on
			// every line.
			int swatchVersion = swatch.getVersion();

			// Each line is a {Color/Image} or page definition
			// 1st line is file path -- unused
			// 2nd line is swatchname -- unused
			// 3rd line is shopurl -- unused
			// 4th line is weburl -- unused
			// 5th line is version
			// 6th line is category -- unused
			// 7th line is in app ID -- unused
			// beginning with line 8 (line[7]) per column values for colors are found
			// Colors and images share an index in the data file.
			for (int i = 7; i < rowCount; i++) {
				String line = lines[i];
				if (debug_deep) {
					String message = String.format("Line %d - content = %s", i, line);
				}
				datas = line.split(";");
				// The line is valid only if it contains more than 18 semicolon-separated
				// columns
				if (datas.length > 18) {
					// Reset Parsed values
					SwatchManager.resetValues();

					// We use the page Number to save the Swatch version number
					SwatchManager.setPageNumber(swatchVersion);
					// parse swatch color line data
					SwatchManager.parseSwatchRow(datas, strBuilder);
					// is this a new page?
					if (SwatchManager.getPageId() != currentPageID) {
						//We retrieve the pageName
						String newPageName = null;
						//We retrieve the pageName and the page image from the 22nd column
						String newPageImageName = null;
						if (datas.length > 21) {
							// In column 21, the text after the first "(*-)" is the page name and
							// the text after the second is the page image. For example,
							// "(*-)Reds(*-)reds.png" gives "Reds" and "reds.png".
							if (datas[21].contains("(*-)")) {
								String[] pageFields =
										datas[21].split("\\(\\*\\-\\)");
								if (pageFields.length > 1) {
									newPageName = pageFields[1];//Do not use trim here in order to avoid name truncation
									if (pageFields.length > 2) {
										newPageImageName = pageFields[2];
									}
								} else {
									// If there is no page Image or PageName
									// pageField[0] is ""
									newPageName = "";
								}
							}
						}
						// An existing page is looked up by the parsed page id and refreshed. A new
						// one is inserted so later colors can reference its id.
						currentPage = swatch.findPageByNumber(SwatchManager.getPageId());
						// Is this Page definition or an existing one
						if (currentPage == null) {
							currentPage = new SwatchPage(null, SwatchManager.getPageNumber(), SwatchManager.getPageId(), swatch.getDatabaseId(), newPageName, newPageImageName);
							application.daoSession.getSwatchPageDao().insert(currentPage);
						} else {
							// This page already exist we set the latest Properties
							currentPage.setPageName(newPageName);
							currentPage.setImageURL(newPageImageName);
							//If not the same number of colors we update it
							if (currentPage.getNumberOfColors() != SwatchManager.getPageNumber())
								currentPage.setNumberOfColors(SwatchManager.getPageNumber());
							currentPage.update();
						}
						// update page id marker
						currentPageID = SwatchManager.getPageId();
						// set sort order of color from swatch web info
						if (SwatchManager.getPageParts()[0].equals("-")) {
							//For compatibility with older files
							sortOrder = 0;
						} else {
							//For color order compatibility we reinitialise sort order to the value from the csv
							sortOrder = Integer.parseInt(SwatchManager.getPageParts()[0]);
						}
					} else {
						// regular color, update sort order
						if (SwatchManager.getPageParts()[0].equals("-")) {
							//For compatibility with older files
							sortOrder++;
						} else {
							//For color order compatibility we reinitialise sort order to the value from the csv
							sortOrder = Integer.parseInt(SwatchManager.getPageParts()[0]);
						}
					}

					// retrieve existing SwatchColor
					SwatchColor updateColor = null;
					// null until color found

					//Try to find SwatchColor in the duplicate color map
					if (SwatchManager.getDuplicateColorMap() != null && SwatchManager.getDuplicateColorMap().containsKey(SwatchManager.getColorName())) {

						String message = SwatchManager.getColorName() + " is duplicate, try to get it from Map";

						List<SwatchColor> listColor = (List<SwatchColor>) SwatchManager.getDuplicateColorMap().get(SwatchManager.getColorName());

						// takeMatchingColor removes the color it returns from listColor, which is
						// the list stored in the map. That is why the list shrinks here and can be
						// dropped once empty.
						updateColor = takeMatchingColor(listColor);
						// Once empty, remove that list from the map
						if (listColor.isEmpty()) {
							SwatchManager.getDuplicateColorMap().remove(SwatchManager.getColorName());
						}
					} else {
						// discover this color exists in swatch
						List<SwatchColor> foundColor_list = swatch.findColorsByCode(SwatchManager.getColorName());
						if (foundColor_list != null) {
							if (foundColor_list.size() == 1) {
								// color found but not a duplicate, should be only one
								// swatch with this code
								// take this result for update
								updateColor = foundColor_list.get(0);
								// The single result list is cleared after use, so nothing else
								// holds on to the matched color through it.
								foundColor_list.clear();
							} else {
								// oh, this is a duplicate color
								String message = "We found duplicated swatchColor for : " + SwatchManager.getColorName();

								updateColor = takeMatchingColor(foundColor_list);

								if (SwatchManager.getDuplicateColorMap() == null) {
									SwatchManager.setDuplicateColorMap(new HashMap<String, List<SwatchColor>>());
								}
								// The remaining occurrences of a code found several times are
								// parked in the map. Later lines with the same code then take them
								// one at a time through takeMatchingColor instead of searching the
								// swatch again.
								SwatchManager.getDuplicateColorMap().put(SwatchManager.getColorName(), foundColor_list);
							}
						}
					}
					// extract  filename correctly
					filename = null;
					if (datas.length > 19) {
						filename = datas[19];
						boolean debug_dsp = filename.contains("mg-172-iris");
						if (debug_dsp) {
							String message = "We are treating image url " + filename;
						}
					}
					// parse chunked strings to integers
					int redValue;
					int greenValue;
					int blueValue;
					// When columns 0 to 2 are not integers, all three values fall back to 0 and
					// the line is still processed.
					try {
						redValue = Integer
								.parseInt(datas[0]
										.trim());
						greenValue = Integer
								.parseInt(datas[1]
										.trim());
						blueValue = Integer
								.parseInt(datas[2]
										.trim());
					} catch (NumberFormatException nfe) {
						Logger.log(android.util.Log.ERROR, "SwatchManager", "Unable to get colorcatch RGB values",
								nfe);
						redValue = 0;
						greenValue = 0;
						blueValue = 0;
					}
					// swatch color object does not exist -- create it and add to
					// swatch pageobject
					if (updateColor == null) {
						updateColor = new SwatchColor(null,// id, null so sqlite
								// can autoinc
								SwatchManager.getColorName(), // code
								SwatchManager.getColorSubName(), // name
								redValue, // red
								greenValue, // green
								blueValue, // blue
								SwatchManager.getRedLevel(), // red_level
								SwatchManager.getGreenLevel(), // green_level
								SwatchManager.getBlueLevel(), // blue_level
								SwatchManager.getExtraIndex1(), // extra_index1
								SwatchManager.getExtraIndex2(), // extra_index2
								SwatchManager.getExtraIndex3(), // extra_index3
								SwatchManager.getExtraIndex4(), // extra_index4
								SwatchManager.getFirstComponent(), // lab_l
								SwatchManager.getSecondComponent(), // lab_a
								SwatchManager.getThirdComponent(), // lab_b
								SwatchManager.getExtraValue1(), // coord_x
								SwatchManager.getExtraValue2(), // coord_y
								SwatchManager.getExtraValue3(), // coord_z
								SwatchManager.getExtraValue4(), // coord2_x
								SwatchManager.getExtraValue5(), // coord2_y
								SwatchManager.getExtraValue6(), // coord2_z
								SwatchManager.getExtraCount(), // sort_index
								sortOrder, // position
								currentPage.getId(),
								filename,
								SwatchManager.getColorFullName() == null ? SwatchManager.getColorSubName() : SwatchManager.getColorFullName()
						);
						application.daoSession.getSwatchColorDao().insert(updateColor);
					} else {
						// an existing swatchcolor
						swatchColorList.remove(updateColor);
						// swatch color exists...
						boolean same = false;
						//Check if we have to update some properties
						String full_name = SwatchManager.getColorFullName() == null ?
                                SwatchManager.getColorSubName() : SwatchManager.getColorFullName();

                        // Any null or NaN coordinate already stored makes this false, so such a
                        // color is always rewritten even when the file values are unchanged.
                        same =
								updateColor.getPage().equals(currentPage)
										&& updateColor.getPosition() == sortOrder
										&& StringChecks.areEqual(updateColor.getName(), SwatchManager.getColorSubName())
										&& StringChecks.areEqual(updateColor.getDescription(), full_name)
										&& updateColor.getCoordX() != null && !Double.isNaN(updateColor.getCoordX())
										&& Double.compare(updateColor.getCoordX(), SwatchManager.getExtraValue1()) == 0
										&& updateColor.getCoordY() != null && !Double.isNaN(updateColor.getCoordY())
										&& Double.compare(updateColor.getCoordY(), SwatchManager.getExtraValue2()) == 0
										&& updateColor.getCoordZ() != null && !Double.isNaN(updateColor.getCoordZ())
										&& Double.compare(updateColor.getCoordZ(), SwatchManager.getExtraValue3()) == 0
										&& updateColor.getCoord2X() != null && !Double.isNaN(updateColor.getCoord2X())
										&& Double.compare(updateColor.getCoord2X(), SwatchManager.getExtraValue4()) == 0
										&& updateColor.getCoord2Y() != null && !Double.isNaN(updateColor.getCoord2Y())
										&& Double.compare(updateColor.getCoord2Y(), SwatchManager.getExtraValue5()) == 0
										&& updateColor.getCoord2Z() != null && !Double.isNaN(updateColor.getCoord2Z())
										&& Double.compare(updateColor.getCoord2Z(), SwatchManager.getExtraValue6()) == 0
										&& updateColor.getChannelOne() == redValue
										&& updateColor.getChannelTwo() == greenValue
										&& updateColor.getChannelThree() == blueValue
										&& updateColor.getSortOrder() == SwatchManager.getExtraCount()
										&& Double.compare(updateColor.getLabL(), SwatchManager.getFirstComponent()) == 0
										&& Double.compare(updateColor.getLabA(), SwatchManager.getSecondComponent()) == 0
										&& Double.compare(updateColor.getLabB(), SwatchManager.getThirdComponent()) == 0
										&& updateColor.getRgbRed() == SwatchManager.getRedLevel()
										&& updateColor.getRgbGreen() == SwatchManager.getGreenLevel()
										&& updateColor.getRgbBlue() == SwatchManager.getBlueLevel()
										&& updateColor.getExtraOne() == SwatchManager.getExtraIndex1()
										&& updateColor.getExtraTwo() == SwatchManager.getExtraIndex2()
										&& updateColor.getExtraThree() == SwatchManager.getExtraIndex3()
										&& updateColor.getExtraFour() == SwatchManager.getExtraIndex4()
										&& StringChecks.areEqual(updateColor.getImageFileName(), filename);
						// Only changed colors are written, which keeps an unchanged file from
						// updating every row inside the transaction.
						if (!same) {
							// assign swatch page if necessary
							if (!updateColor.getPage().equals(currentPage)) {
								updateColor.setSwatchPageId(currentPage.getId());
							}

							updateColor.setPosition(sortOrder); // position

							// set new values parsed from csv
							int[] rgbval = new int[3];
							for (int jj = 0; jj < rgbval.length; jj++) {
								rgbval[jj] = jj == 0 ? redValue : (jj == 1 ? greenValue : blueValue);
							}


							// assign RGB colorcatch value from image
							updateColor.setChannelOne(rgbval[0]);
							updateColor.setChannelTwo(rgbval[1]);
							updateColor.setChannelThree(rgbval[2]);

							// update sort order
							updateColor.setSortOrder(SwatchManager.getExtraCount());

							// update names
							updateColor.setName(SwatchManager.getColorSubName());
							updateColor
									.setAlternateCode(StringChecks.truncate(SwatchManager.getColorName(), 20));
							updateColor.setDescription(StringChecks.truncate(
									full_name, 20));
							// update lab color and levels
							updateColor.setLabL(SwatchManager.getFirstComponent());
							updateColor.setLabA(SwatchManager.getSecondComponent());
							updateColor.setLabB(SwatchManager.getThirdComponent());

							updateColor.setRgbRed(SwatchManager.getRedLevel());
							updateColor.setRgbGreen(SwatchManager.getGreenLevel());
							updateColor.setRgbBlue(SwatchManager.getBlueLevel());
							updateColor.setExtraOne(SwatchManager.getExtraIndex1());
							updateColor.setExtraTwo(SwatchManager.getExtraIndex2());
							updateColor.setExtraThree(SwatchManager.getExtraIndex3());
							updateColor.setExtraFour(SwatchManager.getExtraIndex4());

							updateColor.setImageFileName(filename);

							//Update coordinates of the color
							updateColor.setCoordX(SwatchManager.getExtraValue1());
							updateColor.setCoordY(SwatchManager.getExtraValue2());
							updateColor.setCoordZ(SwatchManager.getExtraValue3());
							updateColor.setCoord2X(SwatchManager.getExtraValue4());
							updateColor.setCoord2Y(SwatchManager.getExtraValue5());
							updateColor.setCoord2Z(SwatchManager.getExtraValue6());

							updateColor.update();
						}
					}

				} else {
					if (datas.length != 2) {
						String message = "Error during Swatch update the number of columns " + datas.length + " is incorect at line " + i;
					}
				}
			}

			// The map is static and outlives this task, so it is emptied here. Otherwise leftovers
			// from this swatch would be matched against the next swatch parsed.
			if (SwatchManager.getDuplicateColorMap() != null)
				SwatchManager.getDuplicateColorMap().clear();

			// After loop swatchColorList contains the colors not found in the new data
			rowCount = swatchColorList.size();

			// These are existing colors whose code did not come back in the new data. When the
			// swatch finds a matching color, its values are copied onto this row, the other row is
			// deleted, and this row is saved.
			for (int i = 0; i < rowCount; i++) {
				SwatchColor modifiedColor = swatchColorList.get(i);

				SwatchColor oldColor = swatch.findExistingColor(modifiedColor);

				if (oldColor != null) {

					modifiedColor.setCode   (oldColor.getCode   ());
					modifiedColor.setName   (oldColor.getName   ());
					modifiedColor.setChannelOne (oldColor.getChannelOne ());
					modifiedColor.setChannelThree(oldColor.getChannelThree());
					modifiedColor.setChannelTwo (oldColor.getChannelTwo ());
					modifiedColor.setExtraOne   (oldColor.getExtraOne   ());
					modifiedColor.setExtraFour  (oldColor.getExtraFour  ());
					modifiedColor.setExtraTwo   (oldColor.getExtraTwo   ());
					modifiedColor.setExtraThree (oldColor.getExtraThree ());
					modifiedColor.setLabL       (oldColor.getLabL       ());
					modifiedColor.setLabA       (oldColor.getLabA       ());
					modifiedColor.setLabB       (oldColor.getLabB       ());
					modifiedColor.setRgbRed     (oldColor.getRgbRed     ());
					modifiedColor.setRgbGreen   (oldColor.getRgbGreen   ());
					modifiedColor.setRgbBlue    (oldColor.getRgbBlue    ());

					modifiedColor.setCoordX     (oldColor.getCoordX     ());
					modifiedColor.setCoordY     (oldColor.getCoordY     ());
					modifiedColor.setCoordZ     (oldColor.getCoordZ     ());
					modifiedColor.setCoord2X    (oldColor.getCoord2X    ());
					modifiedColor.setCoord2Y    (oldColor.getCoord2Y    ());
					modifiedColor.setCoord2Z    (oldColor.getCoord2Z    ());

					modifiedColor.setSortOrder  (oldColor.getSortOrder  ());

					modifiedColor.setImageFileName(oldColor.getImageFileName());

					modifiedColor.setAlternateCode(oldColor.getAlternateCode());
					modifiedColor.setDescription(oldColor.getDescription());

					// Delete old colors from database
					oldColor.delete();

					application.daoSession.getSwatchColorDao().update(modifiedColor);
				}
			}

			// Remove empty pages
			//We remove all the empty pages if they exist AFTER the colors are persisted
			List<SwatchPage> swPageList = new ArrayList<>();
			pageList = swatch.getPages();
			int number = pageList.size();
			for (int i = 0; i < number; i++) {
				SwatchPage pageToCheck = pageList.get(i);
				if (pageToCheck.getSwatchColors().size() == 0) {
					//We add it to the SwatchPageList
					swPageList.add(pageToCheck);
				}
			}
			number = swPageList.size();
			//Remove all relations
			for (int i = 0; i < number; i++) {
				SwatchPage pageToRemove = swPageList.get(i);
				// The page is taken out of the cached relation before it is deleted, so the page
				// count logged just below already excludes it.
				swatch.getPages().remove(pageToRemove);
				pageToRemove.delete();
			}

			String message = "Number of swatchPages = " + swatch.getPages().size();

			swatch.setModifiedDate(new Date());
			swatch.update();
			// set all pages for re-query
			for (SwatchPage sPage : swatch.getPages()) {
				sPage.resetSwatchColors();
			}
		}
	}

	/**
	 * Encapsulates code that launches the CreateColors for a Swatch
	 */
	public static class SwatchCreationTask implements Runnable {

		// Input swatch to insert into and lines of data to parse
		public final String threadName = "SwatchCreationLoop";

		public Swatch swatch;
		public String[] lines;
		public long swatchId;

		/**
		 * swatchId is passed in because the color pages must reference the database id given when
		 * the swatch was inserted.
		 */
		public SwatchCreationTask(Swatch swatchInput, String[] linesInput, long swatchId) {
			swatch = swatchInput;
			lines = linesInput;
			this.swatchId = swatchId;
		}

		@Override
		public void run() {
			ColorcatchApplication application = ColorcatchApplication.getInstance();

			// number of lines in passed in swatch data
			int rowCount = lines.length;
			// number of semicolon-separated data chunks per line
			String datas[];

			int sortOrder = 0;
			int currentPageID = 0;
			SwatchPage currentPage = null;
			//extract  filename correctly
			String filename = null;

			// Activate debug ?
			boolean debug_deep = SwatchManager.checkDeepDebugSwatch(swatch.getName());

			if (debug_deep) {
				String message = "SwatchCreation Loop for swatch : " + swatch.getName();
			}

			// Accumulator to construct error string in case number conversion failure
			StringBuilder error_message = new StringBuilder();
			error_message.append("**********         RGB values error         *********\n");
			error_message.append(" - App package : ").append(application
					.getPackageName()).append("\n");
			error_message.append(" - Swatch : ").append(swatch.getName())
					.append("\n\n");

			//List of swatchColor to createInTx
			List<SwatchColor> newSwatchColorList = new ArrayList<>();

			// Each line is a {Color/Image} or page definition
			// 1st line is file path -- unused
			// 2nd line is swatchname -- unused
			// 3rd line is shopurl -- unused
			// 4th line is weburl -- unused
			// 5th line is version
			// 6th line is category -- unused
			// 7th line is in app ID -- unused
			// beginning with line 8 (line[7]) per column values for colors are found
			// Colors and images share an index in the data file.
			for (int i = 7; i < rowCount; i++) {
				String line = lines[i];

				if (debug_deep) {
					String message = "Processing line : " + i + " - with content";
					message = " -- " + line;
				}
				datas = line.split(";");
				// The line is valid only if it contains more than 18 semicolon-separated
				// columns
				if (datas.length > 18) {
					// Reset Parsed values
					SwatchManager.resetValues();

					// We use the page Number to save the Swatch version number
					SwatchManager.setPageNumber(swatch.getVersion());
					// parse swatch color line data
					SwatchManager.parseSwatchRow(datas, error_message);

					if (SwatchManager.getPageId() != currentPageID) {
						//We retrieve the pageName
						String newPageName = null;
						//We retrieve the pageName and the page image from the 22nd column
						String newPageImageName = null;
						if (datas.length > 21) {
							if (datas[21].contains("(*-)")) {
								String[] pageFields =
										datas[21].split("\\(\\*\\-\\)");
								if (pageFields.length > 1) {
									newPageName = pageFields[1];//Do not use trim here in order to avoid name truncation
									if (pageFields.length > 2) {
										newPageImageName = pageFields[2];
									}
								} else {
									// If there is no page Image or PageName
									// pageField[0] is ""
									newPageName = "";
								}
							}
						}

						// In case of a new page we create it
						currentPage = new SwatchPage(null, SwatchManager.getPageNumber(), SwatchManager.getPageId(), swatchId, newPageName, newPageImageName);
						application.daoSession.getSwatchPageDao().insert(currentPage);

						// update page id marker
						currentPageID = SwatchManager.getPageId();

						// set sort order of color from swatch web info
						if (SwatchManager.getPageParts()[0].trim().equals("-")) {
							//For compatibility with older files
							sortOrder = 0;
						} else {
							//For color order compatibility we reinitialise sort order to the value from the csv
							sortOrder = Integer.parseInt(SwatchManager.getPageParts()[0].trim());
						}
					} else {
						// regular color, update sort order
						if (SwatchManager.getPageParts()[0].trim().equals("-")) {
							//For compatibility with older files
							sortOrder++;
						} else {
							//For color order compatibility we reinitialise sortOrder value to the value from the csv
							sortOrder = Integer.parseInt(SwatchManager.getPageParts()[0].trim());
						}
					}

					// extract  filename correctly
					filename = (datas.length > 19) ? datas[19]
							: null;

					// parse chunked strings to integers
					int redValue;
					int greenValue;
					int blueValue;
					try {
						redValue = Integer
								.parseInt(datas[0]
										.trim());
						greenValue = Integer
								.parseInt(datas[1]
										.trim());
						blueValue = Integer
								.parseInt(datas[2]
										.trim());
					} catch (NumberFormatException nfe) {
						Logger.log(android.util.Log.ERROR, threadName, "Unable to get colorcatch RGB values",
								nfe);
						redValue = 0;
						greenValue = 0;
						blueValue = 0;
					}
					// create the swatch color and add it to the list to insert

					SwatchColor swatchColor =
							new SwatchColor(null,// id, null so sqlite can autoinc
									SwatchManager.getColorName(), // code
									SwatchManager.getColorSubName(), // name
									redValue, // red
									greenValue, // green
									blueValue, // blue
									SwatchManager.getRedLevel(), // red_level
									SwatchManager.getGreenLevel(), // green_level
									SwatchManager.getBlueLevel(), // blue_level
									SwatchManager.getExtraIndex1(), // extra_index1
									SwatchManager.getExtraIndex2(), // extra_index2
									SwatchManager.getExtraIndex3(), // extra_index3
									SwatchManager.getExtraIndex4(), // extra_index4
									SwatchManager.getFirstComponent(), // lab_l
									SwatchManager.getSecondComponent(), // lab_a
									SwatchManager.getThirdComponent(), // lab_b
									SwatchManager.getExtraValue1(), // coord_x
									SwatchManager.getExtraValue2(), // coord_y
									SwatchManager.getExtraValue3(), // coord_z
									SwatchManager.getExtraValue4(), // coord2_x
									SwatchManager.getExtraValue5(), // coord2_y
									SwatchManager.getExtraValue6(), // coord2_z
									SwatchManager.getExtraCount(), // sort_index
									sortOrder, // position
									currentPage.getId(),
									filename,
									SwatchManager.getColorFullName() == null ? SwatchManager.getColorSubName() : SwatchManager.getColorFullName()
							);

					// Colors are collected and inserted in one batch after the loop. Each color
					// references a page already inserted, so every page id is set.
					newSwatchColorList.add(swatchColor);
				} else {
					if (datas.length != 1) {
						String message = "Error " + "the number of columns " + datas.length + " is incorrect at line " + i;
					}
				}
			}
			//Now that all lines have been handled we insert the list of colors in the database
			application.daoSession.getSwatchColorDao().insertInTx(newSwatchColorList);
		}
	}

	/**
	 * RGB values are not checked: every value is accepted
	 *
	 * @param rgb_values RGB values
	 * @return Always false
	 */
	public static boolean validateRgb(int [] rgb_values, StringBuilder strBuilder) {
		// Every value is accepted and the result is always false, and the accumulator is left
		// untouched.
		return false;
	}

	/**
	 * Return color subname of the last parsed SwatchColor
	 */
	public static String getColorSubName() {
		return colorSubName;
	}

	/**
	 * Return red level of the last parsed color
	 */
	public static int getRedLevel() {
		return redLevel;
	}

	/**
	 * Return green level of the last parsed color
	 */
	public static int getGreenLevel() {
		return greenLevel;
	}

	/**
	 * Return blue level of the last parsed color
	 */
	public static int getBlueLevel() {
		return blueLevel;
	}

	/**
	 * Delegates to isDeepDebugSwatch.
	 */
	public static boolean checkDeepDebugSwatch(String name) {
		return isDeepDebugSwatch(name);
	}

	/**
	 * Delegates to resetParsedValues, so the same rules about which fields are reset apply.
	 */
	public static void resetValues() {
		resetParsedValues();
	}

	/**
	 * Return extraIndex1 of the last parsed color
	 */
	public static int getExtraIndex1() {
		return extraIndex1;
	}

	/**
	 * Return extraIndex2 of the last parsed color
	 */
	public static int getExtraIndex2() {
		return extraIndex2;
	}

	/**
	 * Return extraIndex3 of the last parsed color
	 */
	public static int getExtraIndex3() {
		return extraIndex3;
	}

	/**
	 * Return extraIndex4 of the last parsed color
	 */
	public static int getExtraIndex4() {
		return extraIndex4;
	}

	/**
	 * Return L (LAB) of the last parsed color
	 */
	public static double getFirstComponent() {
		return firstComponent;
	}

	/**
	 * Return a (LAB) of the last parsed color
	 */
	public static double getSecondComponent() {
		return secondComponent;
	}

	/**
	 * Return b (LAB) of the last parsed color
	 */
	public static double getThirdComponent() {
		return thirdComponent;
	}

	/**
	 * Return extraValue1 of the last parsed color
	 */
	public static double getExtraValue1() {
		return extraValue1;
	}

	/**
	 * Return extraValue2 of the last parsed color
	 */
	public static double getExtraValue2() {
		return extraValue2;
	}

	/**
	 * Return PageNumber count of all parsed SwatchPage
	 */
	public static int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Return extraValue3 of the last parsed color
	 */
	public static double getExtraValue3() {
		return extraValue3;
	}

	/**
	 * Set PageNumber count of all parsed SwatchPage
	 */
	public static int setPageNumber(int pagenumber_val) {
		// Returns the value just assigned.
		return pageNumber = pagenumber_val;
	}

	/**
	 * Return extraValue4 of the last parsed color
	 */
	public static double getExtraValue4() {
		return extraValue4;
	}

	/**
	 * Return extraValue5 of the last parsed color
	 */
	public static double getExtraValue5() {
		return extraValue5;
	}

	/**
	 * Return extraValue6 of the last parsed color
	 */
	public static double getExtraValue6() {
		return extraValue6;
	}

	/**
	 * Return sort index of the last parsed SwatchColor (0 if not set)
	 */
	public static int getExtraCount() {
		return extraCount;
	}

	/**
	 * Return fullname of the last parsed color (null if none)
	 */
	public static String getColorFullName() {
		return colorFullName;
	}

	/**
	 * Return DuplicateColorMap selected of all parsed SwatchColor
	 */
	public static Map getDuplicateColorMap() {
		return duplicateColorMap;
	}

	/**
	 * Set DuplicateColorMap selected of all parsed SwatchColor
	 */
	public static Map setDuplicateColorMap(Map duplicateColorMap_val) {
		// Returns the map just assigned. Callers store List<SwatchColor> values keyed by color
		// code.
		return duplicateColorMap = duplicateColorMap_val;
	}

	/**
	 * Delegates to parseSwatchColumns, so the same column layout and exceptions apply.
	 */
	public static boolean parseSwatchRow(String[] datas, StringBuilder strBuilder) {
		return parseSwatchColumns(datas, strBuilder);
	}

	/**
	 * Return color pageId of the last parsed SwatchColor
	 */
	public static int getPageId() {
		return pageId;
	}

	/**
	 * Return pageParts selected of the last parsed SwatchPage
	 */
	public static String[] getPageParts() {
		return pageParts;
	}

	/**
	 * Return colorName (Code) of the last parsed SwatchColor
	 */
	public static String getColorName() {
		return colorName;
	}
}
