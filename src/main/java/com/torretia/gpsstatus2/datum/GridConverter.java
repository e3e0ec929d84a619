/*
 * Each grid is a proj4j parameter string, parsed once into a cached reference system. toGrid and
 * fromGrid run one transform between that system and WGS84 and handle the longitude-first order
 * proj4j uses. UTM and MGRS pick the zone from longitude and the hemisphere from latitude; MGRS
 * and British grid letters are derived arithmetically from the 100 km square. Maidenhead is pure
 * arithmetic without proj4j. Parsers throw IllegalArgumentException, or the exception of the
 * number parse or string index that fails, on malformed text.
 */
package com.torretia.gpsstatus2.datum;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Converts WGS84 latitude/longitude to and from the grid formats of the app
public class GridConverter {

	private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";
	/**
	 * The column letter sets cycle with the zone number modulo 3; each set covers 100 km columns 1
	 * to 8.
	 */
	private static final String[] MGRS_COLUMNS = { "ABCDEFGH", "JKLMNPQR", "STUVWXYZ" };
	/**
	 * Twenty row letters, one per 100 km, so the row letters repeat every 2000 km.
	 */
	private static final String MGRS_ROWS = "ABCDEFGHJKLMNPQRSTUV";
	/**
	 * The zone number and either "+south " or nothing are filled in.
	 */
	private static final String UTM = "+proj=utm +zone=%d %s+datum=WGS84 +units=m +no_defs";
	private static final String CH1903 = "+proj=somerc +lat_0=46.95240555555556 +lon_0=7.439583333333333 +k_0=1"
			+ " +x_0=600000 +y_0=200000 +ellps=bessel +towgs84=674.374,15.056,405.346,0,0,0,0 +units=m +no_defs";
	private static final String OSGB = "+proj=tmerc +lat_0=49 +lon_0=-2 +k=0.9996012717 +x_0=400000 +y_0=-100000"
			+ " +ellps=airy +towgs84=446.448,-125.157,542.06,0.15,0.247,0.842,-20.489 +units=m +no_defs";

	private static final CRSFactory CRS = new CRSFactory();
	private static final CoordinateReferenceSystem WGS84 = CRS.createFromParameters("WGS84",
			"+proj=longlat +datum=WGS84 +no_defs");
	// each grid is parsed once: the readings convert the position on every redraw
	private static final Map<String, CoordinateReferenceSystem> GRIDS = new ConcurrentHashMap<>();

	private static CoordinateReferenceSystem grid(String parameters) {
		// computeIfAbsent on the concurrent map parses each distinct parameter string once, even
		// across threads.
		return GRIDS.computeIfAbsent(parameters, p -> CRS.createFromParameters(null, p));
	}

	// {easting, northing} of a WGS84 place in the grid
	private static double[] toGrid(String grid, double lat, double lon) {
		// proj4j takes x as longitude and y as latitude.
		return transform(WGS84, grid(grid), lon, lat);
	}

	// {latitude, longitude} of a grid place
	private static double[] fromGrid(String grid, double easting, double northing) {
		double[] p = transform(grid(grid), WGS84, easting, northing);
		return new double[] { p[1], p[0] };
	}

	private static double[] transform(CoordinateReferenceSystem from,
			CoordinateReferenceSystem to, double x, double y) {
		CoordinateTransform t = new CoordinateTransformFactory().createTransform(from, to);
		ProjCoordinate out = t.transform(new ProjCoordinate(x, y), new ProjCoordinate());
		return new double[] { out.x, out.y };
	}

	private static String utmGrid(int zone, boolean south) {
		return String.format(UTM, zone, south ? "+south " : "");
	}

	private static int utmZone(double lon) {
		// Longitude 0 gives 30 + 1, zone 31; longitude 180 would give 61 and is capped at 60.
		return Math.min(60, (int) Math.floor((lon + 180) / 6) + 1);
	}

	private static char band(double lat) {
		// Latitude 0 gives index 10, band N; −33.86 gives index 5, band H. Values below −80 clamp
		// to C and values above 80 clamp to X.
		return BANDS.charAt(Math.max(0, Math.min(19, (int) Math.floor((lat + 80) / 8))));
	}

	// {zone with band, easting, northing}
	public static String[] WGS84toUTM(double lat, double lon) {
		int zone = utmZone(lon);
		// A negative latitude selects the +south system, whose 10 000 000 m false northing keeps
		// northings positive.
		double[] en = toGrid(utmGrid(zone, lat < 0), lat, lon);
		return new String[] { zone + String.valueOf(band(lat)),
				String.valueOf(Math.round(en[0])), String.valueOf(Math.round(en[1])) };
	}

	// "32T 381234 5201234"
	public static double[] UTMtoWGS84(String utm) {
		String[] p = utm.trim().split("\\s+");
		String zone = p[0].toUpperCase();
		char band = zone.charAt(zone.length() - 1);
		// The last character must be a band letter; everything before it is parsed as the zone
		// number.
		if (BANDS.indexOf(band) < 0) {
			throw new IllegalArgumentException("band: " + utm);
		}
		// Bands C to M lie south of the equator.
		return fromGrid(utmGrid(Integer.parseInt(zone.substring(0, zone.length() - 1)), band < 'N'),
				Double.parseDouble(p[1]), Double.parseDouble(p[2]));
	}

	// {zone with band and 100 km square, easting, northing} to the metre
	public static String[] WGS84toMGRS(double lat, double lon) {
		int zone = utmZone(lon);
		double[] en = toGrid(utmGrid(zone, lat < 0), lat, lon);
		long e = Math.round(en[0]), n = Math.round(en[1]);
		// The 100 km column is 1 to 8 within a zone. For easting 166021 in zone 31 it is 1, giving
		// 'A' from "ABCDEFGH"; an easting below 100 000 makes the index −1 and charAt throws.
		char column = MGRS_COLUMNS[(zone - 1) % 3].charAt((int) (e / 100000) - 1);
		// Even zones shift the row letters by 5. Northing 0 in zone 31 gives 'A'.
		char row = MGRS_ROWS.charAt((int) ((n / 100000 + (zone % 2 == 0 ? 5 : 0)) % 20));
		return new String[] { zone + String.valueOf(band(lat)) + column + row,
				String.format("%05d", e % 100000), String.format("%05d", n % 100000) };
	}

	// "32TLT8123401234", spaces allowed
	public static double[] MGRStoWGS84(String mgrs) {
		String s = mgrs.replaceAll("\\s", "").toUpperCase();
		int i = 0;
		// The leading digits are the zone, one or two of them.
		while (i < s.length() && Character.isDigit(s.charAt(i))) {
			i++;
		}
		int zone = Integer.parseInt(s.substring(0, i));
		int bandIndex = BANDS.indexOf(s.charAt(i));
		int column = MGRS_COLUMNS[(zone - 1) % 3].indexOf(s.charAt(i + 1));
		int row = MGRS_ROWS.indexOf(s.charAt(i + 2));
		if (bandIndex < 0 || column < 0 || row < 0) {
			throw new IllegalArgumentException("MGRS: " + mgrs);
		}
		double[] offset = squareOffset(s.substring(i + 3), mgrs);
		double e = (column + 1) * 100000 + offset[0];
		// floorMod undoes the even-zone shift without going negative, giving a northing within one
		// 2000 km cycle.
		double n = Math.floorMod(row - (zone % 2 == 0 ? 5 : 0), 20) * 100000 + offset[1];
		// the row letters repeat every 2000 km: take the cycle that falls in the band
		boolean south = bandIndex < 10;
		String grid = utmGrid(zone, south);
		// Northing of the band's southern edge on the zone's central meridian (zone × 6 − 183
		// degrees).
		double bandNorthing = toGrid(grid, -80 + 8 * bandIndex, zone * 6 - 183)[1];
		// Whole 2000 km cycles are added until the northing is no more than 500 km below that
		// edge. For 31NAA the edge and n are both 0, so nothing is added.
		while (n < bandNorthing - 500000) {
			n += 2000000;
		}
		return fromGrid(grid, e, n);
	}

	// {easting, northing} in metres within a 100 km square from its digits, half for each
	private static double[] squareOffset(String digits, String text) {
		// Easting and northing take equal halves of the digits, so an odd count is rejected.
		if (digits.length() % 2 != 0) {
			throw new IllegalArgumentException("grid digits: " + text);
		}
		int half = digits.length() / 2;
		if (half == 0) {
			return new double[] { 0, 0 };
		}
		// Four digits give half 2 and scale 1000, so "8123" means 81 000 m east and 23 000 m
		// north; ten digits are whole metres.
		double scale = Math.pow(10, 5 - half);
		return new double[] { Long.parseLong(digits.substring(0, half)) * scale,
				Long.parseLong(digits.substring(half)) * scale };
	}

	// {northing, easting} of the Swiss LV03 grid
	public static String[] WGS84toCH1903(double lat, double lon, double alt) {
		double[] yx = toGrid(CH1903, lat, lon);
		// The projection returns easting in x and northing in y; the result lists northing first.
		return new String[] { String.valueOf(Math.round(yx[1])), String.valueOf(Math.round(yx[0])) };
	}

	public static double[] CH1903toWGS84(String northing, String easting, String alt) {
		return fromGrid(CH1903, Double.parseDouble(easting), Double.parseDouble(northing));
	}

	// {two letters, easting, northing} of the British National Grid
	public static String[] WGS84toOSGrid(double lat, double lon) {
		double[] en = toGrid(OSGB, lat, lon);
		long e = Math.round(en[0]), n = Math.round(en[1]);
		int e100k = (int) (e / 100000), n100k = (int) (n / 100000);
		// Letters can only be formed within 0–700 km east and 0–1300 km north of the grid origin.
		if (e < 0 || n < 0 || e100k > 6 || n100k > 12) {
			throw new IllegalArgumentException("outside the OS grid");
		}
		// For Ben Nevis, e100k is 2 and n100k is 7: (19 − 7) gives 12, minus 12 % 5 gives 10, plus
		// (2 + 10) / 5 gives 12. l2 is 12 × 5 % 25 + 2, also 12, so both letters are 'N'.
		int l1 = (19 - n100k) - (19 - n100k) % 5 + (e100k + 10) / 5;
		int l2 = (19 - n100k) * 5 % 25 + e100k % 5;
		return new String[] { "" + osLetter(l1) + osLetter(l2),
				String.format("%05d", e % 100000), String.format("%05d", n % 100000) };
	}

	private static char osLetter(int i) {
		return (char) ('A' + (i > 7 ? i + 1 : i)); // no I
	}

	private static int osIndex(char c) {
		if (c < 'A' || c > 'Z' || c == 'I') {
			throw new IllegalArgumentException("OS grid letter: " + c);
		}
		return c > 'I' ? c - 'A' - 1 : c - 'A';
	}

	// "TQ3012380123", spaces allowed
	public static double[] OSGridToWGS84(String grid) {
		String s = grid.replaceAll("\\s", "").toUpperCase();
		int l1 = osIndex(s.charAt(0)), l2 = osIndex(s.charAt(1));
		double[] offset = squareOffset(s.substring(2), grid);
		// For NN, l1 and l2 are 12: easting (0 × 5 + 2) × 100 km is 200 000, and northing 19 − 10
		// − 2 = 7 gives 700 000, plus the digit offsets.
		return fromGrid(OSGB, (Math.floorMod(l1 - 2, 5) * 5 + l2 % 5) * 100000.0 + offset[0],
				(19 - (l1 / 5) * 5 - l2 / 5) * 100000.0 + offset[1]);
	}

	// Maidenhead pairs: field (A-R), square (0-9), subsquare (a-x), then 0-9, a-x, 0-9
	private static final int[] MAIDENHEAD_BASES = { 18, 10, 24, 10, 24, 10 };

	// {locator of 6 characters, extended part of 6 more}: a cell of about 3 x 2 m
	public static String[] WGS84toMAIDENHEAD(double lat, double lon) {
		// Both coordinates become fractions from 0 to 1 of their full range.
		double x = (lon + 180) / 360, y = (lat + 90) / 180;
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < MAIDENHEAD_BASES.length; i++) {
			int base = MAIDENHEAD_BASES[i];
			// Each pair takes the digit in the current base and keeps the remainder for the next
			// pair; the cap keeps longitude 180 and latitude 90 in the last cell.
			int a = Math.min(base - 1, (int) Math.floor(x * base));
			int b = Math.min(base - 1, (int) Math.floor(y * base));
			x = x * base - a;
			y = y * base - b;
			// The first pair uses capitals A–R, the digit pairs 0–9, and the letter pairs lower
			// case a–x.
			char first = i == 0 ? 'A' : base == 10 ? '0' : 'a';
			s.append((char) (first + a)).append((char) (first + b));
		}
		return new String[] { s.substring(0, 6), s.substring(6) };
	}

	// {latitude, longitude} of the centre of the cell
	public static double[] MAIDENHEADtoWGS84(String locator) {
		String s = locator.replaceAll("\\s", "");
		// Two to twelve characters in pairs are accepted.
		if (s.length() < 2 || s.length() % 2 != 0 || s.length() > 2 * MAIDENHEAD_BASES.length) {
			throw new IllegalArgumentException("Maidenhead: " + locator);
		}
		double x = 0, y = 0, cell = 1;
		for (int i = 0; i < s.length() / 2; i++) {
			int base = MAIDENHEAD_BASES[i];
			// Letters are upper-cased before subtracting 'A', so either case is accepted.
			char first = i == 0 ? 'A' : base == 10 ? '0' : 'A';
			int a = Character.toUpperCase(s.charAt(2 * i)) - first;
			int b = Character.toUpperCase(s.charAt(2 * i + 1)) - first;
			if (a < 0 || a >= base || b < 0 || b >= base) {
				throw new IllegalArgumentException("Maidenhead: " + locator);
			}
			// The cell shrinks by each base: 1/18, then 1/180, then 1/4320 of the range.
			cell /= base;
			x += a * cell;
			y += b * cell;
		}
		// Half a cell is added to give the centre. "JN" gives x 0.5, y 13/18, cell 1/18, so
		// latitude 45 and longitude 10.
		return new double[] { (y + cell / 2) * 180 - 90, (x + cell / 2) * 360 - 180 };
	}
}
