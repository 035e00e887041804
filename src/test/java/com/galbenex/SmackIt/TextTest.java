/*
 * Tests how cText maps characters to cells of its glyph sheet.
 */
package com.galbenex.SmackIt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class TextTest
{
	// The glyph sheet holds the characters from '_' (for the space) to 'Z' in ASCII order, ten a
	// row: each character gives one glyph, from its own cell.
	@Test
	public void eachCharacterGivesOneGlyphFromItsOwnCell()
	{
		cText text = new cText();
		text.SetText("&<=@F");
		assertEquals(5, (int) ReflectionHelpers.getField(text, "m_iIndexCount"));
		int[] iX = ReflectionHelpers.getField(text, "m_iIndexX");
		int[] iY = ReflectionHelpers.getField(text, "m_iIndexY");
		// The cell index is the character code minus 32, with column index % 10 and row index /
		// 10. '<' is 60, giving 28, so column 8, row 2. 'F' is 70, giving 38, so column 8, row 3.
		assertArrayEquals(new int[] { 6, 8, 9, 2, 8 }, Arrays.copyOf(iX, 5));
		assertArrayEquals(new int[] { 0, 2, 2, 3, 3 }, Arrays.copyOf(iY, 5));
	}
}
