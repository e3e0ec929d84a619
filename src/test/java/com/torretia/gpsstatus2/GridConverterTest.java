/*
 * Converts fixed reference places to each grid format, checks the text against known values, and
 * parses the text back. assertPlace turns a tolerance in metres into degrees, so every round trip
 * is judged in metres on the ground.
 */
package com.torretia.gpsstatus2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torretia.gpsstatus2.datum.GridConverter;

import org.junit.Test;

// Reference values: the UTM and MGRS cell of 0°N 0°E, swisstopo's example of its approximate
// formulas (E 700000 / N 100000 = 46°02'38.87"N 8°43'49.79"E), the grid reference of Ben Nevis
// (NN 166 712) and the Maidenhead locator of Munich (JN58td).
public class GridConverterTest {

	private static void assertPlace(double lat, double lon, double[] actual, double metres) {
		// One degree of latitude is about 111 km. Longitude degrees shrink by cos(latitude), so at
		// 48 degrees a 3 m tolerance is about 0.000027 degrees of latitude and 0.000040 of
		// longitude.
		assertEquals(lat, actual[0], metres / 111000);
		assertEquals(lon, actual[1], metres / 111000 / Math.cos(Math.toRadians(lat)));
	}

	@Test
	public void utmAndMgrs() {
		// Zone 31 is centred on 3 degrees east, so 0°E lies 334 km west of the 500 000 m false
		// easting; northing is 0 on the equator.
		assertArrayEquals(new String[] { "31N", "166021", "0" }, GridConverter.WGS84toUTM(0, 0));
		// MGRS drops the hundreds-of-km digit: 166021 becomes column A and 66021.
		assertArrayEquals(new String[] { "31NAA", "66021", "00000" }, GridConverter.WGS84toMGRS(0, 0));
		assertPlace(0, 0, GridConverter.UTMtoWGS84("31N 166021 0"), 1);
		assertPlace(0, 0, GridConverter.MGRStoWGS84("31NAA6602100000"), 1);
		// southern hemisphere, even zone: false northing and shifted row letters
		String[] utm = GridConverter.WGS84toUTM(-33.8568, 151.2153);
		assertEquals("56H", utm[0]);
		String[] mgrs = GridConverter.WGS84toMGRS(-33.8568, 151.2153);
		// Here the UTM easting has six digits, and MGRS keeps the last five.
		assertEquals(utm[1].substring(1), mgrs[1]);
		// Spaces between the parts are accepted by the parser.
		assertPlace(-33.8568, 151.2153, GridConverter.MGRStoWGS84(mgrs[0] + " " + mgrs[1] + " " + mgrs[2]), 2);
	}

	@Test
	public void swissGrid() {
		double lat = 46 + 2 / 60.0 + 38.87 / 3600, lon = 8 + 43 / 60.0 + 49.79 / 3600;
		String[] ch = GridConverter.WGS84toCH1903(lat, lon, 650.6);
		assertEquals(100000, Double.parseDouble(ch[0]), 2);
		assertEquals(700000, Double.parseDouble(ch[1]), 2);
		assertPlace(lat, lon, GridConverter.CH1903toWGS84("100000", "700000", "600"), 2);
	}

	@Test
	public void britishGrid() {
		String[] os = GridConverter.WGS84toOSGrid(56.796891, -5.003675);
		assertEquals("NN", os[0]);
		// The 100 m tolerance matches a reference given to the nearest 100 m.
		assertEquals(16660, Double.parseDouble(os[1]), 100);
		assertEquals(71260, Double.parseDouble(os[2]), 100);
		assertPlace(56.796891, -5.003675, GridConverter.OSGridToWGS84("NN" + os[1] + os[2]), 2);
	}

	@Test
	public void maidenhead() {
		String[] maid = GridConverter.WGS84toMAIDENHEAD(48.14666, 11.60833);
		assertEquals("JN58td", maid[0]);
		assertEquals(6, maid[1].length());
		assertPlace(48.14666, 11.60833, GridConverter.MAIDENHEADtoWGS84(maid[0] + maid[1]), 3);
		// "JN58td" alone decodes to its subsquare's centre: longitude 0 + 10 + 19 × 5′ + 2.5′ =
		// 11.625, latitude 40 + 8 + 3 × 2.5′ + 1.25′ ≈ 48.1458.
		assertPlace(48.1458, 11.6250, GridConverter.MAIDENHEADtoWGS84("JN58td"), 10);
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesWrongLocator() {
		// 'Z' lies outside A–R in the first pair, whose base is 18.
		GridConverter.MAIDENHEADtoWGS84("JZ58");
	}
}
