/*
 * Lays out bitmap-font text as textured, coloured quads. The constructor fills a table that maps
 * 59 characters to cells of a 10-by-6 glyph grid. SetText turns a string into a list of those
 * cells. Each Draw call then appends two triangles per glyph (positions, RGBA bytes and texture
 * coordinates) to the shared arrays in Global and advances their counts; Draw makes no GL calls
 * itself. Texture coordinates come from the whole texture divided into the grid or, after the
 * five-argument AttachTexture, from a sub-rectangle of a 1024-pixel atlas. The wobble and
 * shifting-size animations advance once per Draw, so their speed follows the frame rate.
 */
package com.galbenex.SmackIt;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class cText
{
	private Context	m_context;
	private GL10	m_gl;
	
	/**
	 * Character table. Each entry maps one character to its column (iX) and row (iY) in the glyph
	 * grid, and only the first m_iDataCount of the 256 slots are filled.
	 */
	private cData[] m_Data = new cData[256];	
	/**
	 * Number of glyphs produced by the last SetText, which is also the number of quads Draw emits.
	 */
	private int m_iIndexCount;
	/**
	 * Number of filled table entries, which is 59 once the constructor finishes.
	 */
	private int m_iDataCount;
	
	/**
	 * Position of the first glyph; each later glyph is placed m_iWidth further along x.
	 */
	private int		m_iX;
	private int		m_iY;

	/**
	 * Size in pixels of each glyph quad: 64 by 64 unless SetDimensions changes it.
	 */
	private int		m_iWidth;
	private int		m_iHeight;
	
	public int m_iAlpha;
	
	private cTexture	m_Image;
	
	private int		m_iRed;
	private int		m_iGreen;
	private int		m_iBlue;
	
	/**
	 * Corners of the atlas sub-rectangle in 0..1 texture units, set by the five-argument
	 * AttachTexture. Draw reads texX1, texX3, texY1 and texY2.
	 */
	private float	texX1, texX2, texX3, texX4;
	private float	texY1, texY2, texY3, texY4;

	private float	m_fScale;
	
	/**
	 * Columns and rows of the glyph grid. Every table entry's iX must stay below the first value
	 * and its iY below the second.
	 */
	private float		m_fGridWidth;
	private float		m_fGridHeight;
	
	private float		m_fOriginalScale;
	
	/**
	 * Wobble phase in radians. oldGlobalBounce keeps the per-frame phase so that the per-glyph
	 * advance inside Draw does not carry over into the next frame.
	 */
	private float		globalBounce, oldGlobalBounce;
	
	/**
	 * Set by the five-argument AttachTexture. It makes Draw offset grid cells into the atlas
	 * rectangle instead of dividing the whole texture.
	 */
	private boolean		m_bOverwriteCoordinates;

	// quad corners as (x,y) pairs
	private float[]	vertices = { 0.0f, 0.0f,		// V1
								0.0f, 0.0f,		// V2
								0.0f, 0.0f,		// V3
								0.0f, 0.0f };		// V4
	
	// Defines the texture coordinates in pairs of (u,v)
	float[] coordinates = { -0.0f, 0.0f, 	// V1
							-0.0f, 0.0f,		// V2
							0.0f, 0.0f, 
							0.0f, 0.0f };
	
	float[] colours = { 0.0f, 0.0f, 0.0f, 0.0f, 	
						0.0f, 0.0f, 0.0f, 0.0f, 
						0.0f, 0.0f, 0.0f, 0.0f, 
						0.0f, 0.0f, 0.0f, 0.0f };

	/**
	 * Grid cell of each glyph in the current text. There is room for 256 glyphs; a text with more
	 * matched characters throws ArrayIndexOutOfBoundsException in SetText.
	 */
	private int[] m_iIndexX = new int[256];
	private int[] m_iIndexY = new int[256];
	
	/**
	 * Index of the highlighted glyph in shifting-size mode, and the number of Draw calls since the
	 * highlight last moved.
	 */
	private int m_iCharacterResize;
	private int m_iCharacterResizeDelay;
	/**
	 * Colour of the glyphs that are not highlighted. It is saved when the highlighted glyph is
	 * drawn and restored for every other glyph.
	 */
	private int m_iOriginalRed;
	private int m_iOriginalGreen;
	private int m_iOriginalBlue;
	private int m_iOriginalAlpha;
	/**
	 * Position captured by the first SetPosition after construction or Reset, with -1 meaning not
	 * yet captured. Wobble restores m_iY to m_iOriginalY after each glyph.
	 */
	private int m_iOriginalX;
	private int m_iOriginalY;
	
	private String	m_szText;
	
	private boolean	m_bWobble;
	private boolean m_bShiftingSize;
	
	public cText()
	{
		// using a grid based image supported by a index list, we shall 
		// calculate the grid size based on dividing the image size into the grid
		// so the grid must match the image grid
		m_fGridWidth = 10.0f;						// want to change this?
		m_fGridHeight = 6.0f;						// make sure it matches grid
		
		m_iIndexCount = 0;
		m_iDataCount = 0;
		
		m_iX = 0;
		m_iY = 0;
		
		m_fScale = 1.0f;
		
		m_iWidth = 64;
		m_iHeight = 64;
		
		m_iRed = 255; m_iGreen = 255; m_iBlue = 255; m_iAlpha = 255;
		
		m_szText = "";
		
		m_fOriginalScale = 1.0f;

		m_bOverwriteCoordinates = false;
		
		m_iCharacterResize = 0;
		m_iCharacterResizeDelay = 0;
		
		m_iOriginalX = -1;
		m_iOriginalY =  -1;
		
		m_iOriginalRed = 255;
		m_iOriginalGreen = 255;
		m_iOriginalBlue = 255;
		m_iOriginalAlpha = 255;
		
		m_bWobble = false;
		m_bShiftingSize = false;
		
		// All 256 slots get an object, but only the first m_iDataCount are filled and scanned by
		// SetText.
		for(int i = 0; i < 256; i++)
			m_Data[i] = new cData();
		
		// Rows of ten fill the grid left to right and top to bottom in character-code order from
		// '!' to 'Z', after '_' in the first cell; the last row stops at column 8. Lowercase
		// letters and the space have no entry, so SetText drops them and leaves no gap.
		m_Data[m_iDataCount].character = '_';	m_Data[m_iDataCount].iX = 0; m_Data[m_iDataCount++].iY = 0;
		m_Data[m_iDataCount].character = '!';	m_Data[m_iDataCount].iX = 1; m_Data[m_iDataCount++].iY = 0;
		m_Data[m_iDataCount].character = '\"';	m_Data[m_iDataCount].iX = 2; m_Data[m_iDataCount++].iY = 0;
		m_Data[m_iDataCount].character = '#';	m_Data[m_iDataCount].iX = 3; m_Data[m_iDataCount++].iY = 0;
		m_Data[m_iDataCount].character = '$';	m_Data[m_iDataCount].iX = 4; m_Data[m_iDataCount++].iY = 0;
		m_Data[m_iDataCount].character = '%';	m_Data[m_iDataCount].iX = 5; m_Data[m_iDataCount++].iY = 0;			
		m_Data[m_iDataCount].character = '&';	m_Data[m_iDataCount].iX = 6; m_Data[m_iDataCount++].iY = 0;		
		m_Data[m_iDataCount].character = '\'';	m_Data[m_iDataCount].iX = 7; m_Data[m_iDataCount++].iY = 0;		
		m_Data[m_iDataCount].character = '(';	m_Data[m_iDataCount].iX = 8; m_Data[m_iDataCount++].iY = 0;	
		m_Data[m_iDataCount].character = ')';	m_Data[m_iDataCount].iX = 9; m_Data[m_iDataCount++].iY = 0;	
	
		m_Data[m_iDataCount].character = '*';	m_Data[m_iDataCount].iX = 0; m_Data[m_iDataCount++].iY = 1;		
		m_Data[m_iDataCount].character = '+';	m_Data[m_iDataCount].iX = 1; m_Data[m_iDataCount++].iY = 1;			
		m_Data[m_iDataCount].character = ',';	m_Data[m_iDataCount].iX = 2; m_Data[m_iDataCount++].iY = 1;		
		m_Data[m_iDataCount].character = '-';	m_Data[m_iDataCount].iX = 3; m_Data[m_iDataCount++].iY = 1;			
		m_Data[m_iDataCount].character = '.';	m_Data[m_iDataCount].iX = 4; m_Data[m_iDataCount++].iY = 1;			
		m_Data[m_iDataCount].character = '/';	m_Data[m_iDataCount].iX = 5; m_Data[m_iDataCount++].iY = 1;			
		m_Data[m_iDataCount].character = '0';	m_Data[m_iDataCount].iX = 6; m_Data[m_iDataCount++].iY = 1;			
		m_Data[m_iDataCount].character = '1';	m_Data[m_iDataCount].iX = 7; m_Data[m_iDataCount++].iY = 1;			
		m_Data[m_iDataCount].character = '2';	m_Data[m_iDataCount].iX = 8; m_Data[m_iDataCount++].iY = 1;			
		m_Data[m_iDataCount].character = '3';	m_Data[m_iDataCount].iX = 9; m_Data[m_iDataCount++].iY = 1;			

		m_Data[m_iDataCount].character = '4';	m_Data[m_iDataCount].iX = 0; m_Data[m_iDataCount++].iY = 2;			
		m_Data[m_iDataCount].character = '5';	m_Data[m_iDataCount].iX = 1; m_Data[m_iDataCount++].iY = 2;			
		m_Data[m_iDataCount].character = '6';	m_Data[m_iDataCount].iX = 2; m_Data[m_iDataCount++].iY = 2;		
		m_Data[m_iDataCount].character = '7';	m_Data[m_iDataCount].iX = 3; m_Data[m_iDataCount++].iY = 2;			
		m_Data[m_iDataCount].character = '8';	m_Data[m_iDataCount].iX = 4; m_Data[m_iDataCount++].iY = 2;			
		m_Data[m_iDataCount].character = '9';	m_Data[m_iDataCount].iX = 5; m_Data[m_iDataCount++].iY = 2;			
		m_Data[m_iDataCount].character = ':';	m_Data[m_iDataCount].iX = 6; m_Data[m_iDataCount++].iY = 2;			
		m_Data[m_iDataCount].character = ';';	m_Data[m_iDataCount].iX = 7; m_Data[m_iDataCount++].iY = 2;			
	
		m_Data[m_iDataCount].character = '<';	m_Data[m_iDataCount].iX = 8; m_Data[m_iDataCount++].iY = 2;			
		m_Data[m_iDataCount].character = '=';	m_Data[m_iDataCount].iX = 9; m_Data[m_iDataCount++].iY = 2;			
		m_Data[m_iDataCount].character = '>';	m_Data[m_iDataCount].iX = 0; m_Data[m_iDataCount++].iY = 3;			
		m_Data[m_iDataCount].character = '?';	m_Data[m_iDataCount].iX = 1; m_Data[m_iDataCount++].iY = 3;			
		m_Data[m_iDataCount].character = '@';	m_Data[m_iDataCount].iX = 2; m_Data[m_iDataCount++].iY = 3;			
		m_Data[m_iDataCount].character = 'A';	m_Data[m_iDataCount].iX = 3; m_Data[m_iDataCount++].iY = 3;			
		m_Data[m_iDataCount].character = 'B';	m_Data[m_iDataCount].iX = 4; m_Data[m_iDataCount++].iY = 3;			
		m_Data[m_iDataCount].character = 'C';	m_Data[m_iDataCount].iX = 5; m_Data[m_iDataCount++].iY = 3;			
		m_Data[m_iDataCount].character = 'D';	m_Data[m_iDataCount].iX = 6; m_Data[m_iDataCount++].iY = 3;			
		m_Data[m_iDataCount].character = 'E';	m_Data[m_iDataCount].iX = 7; m_Data[m_iDataCount++].iY = 3;			
		m_Data[m_iDataCount].character = 'F';	m_Data[m_iDataCount].iX = 8; m_Data[m_iDataCount++].iY = 3;			
		m_Data[m_iDataCount].character = 'G';	m_Data[m_iDataCount].iX = 9; m_Data[m_iDataCount++].iY = 3;			
	
		m_Data[m_iDataCount].character = 'H';	m_Data[m_iDataCount].iX = 0; m_Data[m_iDataCount++].iY = 4;			
		m_Data[m_iDataCount].character = 'I';	m_Data[m_iDataCount].iX = 1; m_Data[m_iDataCount++].iY = 4;			
		m_Data[m_iDataCount].character = 'J';	m_Data[m_iDataCount].iX = 2; m_Data[m_iDataCount++].iY = 4;			
		m_Data[m_iDataCount].character = 'K';	m_Data[m_iDataCount].iX = 3; m_Data[m_iDataCount++].iY = 4;			
		m_Data[m_iDataCount].character = 'L';	m_Data[m_iDataCount].iX = 4; m_Data[m_iDataCount++].iY = 4;			
		m_Data[m_iDataCount].character = 'M';	m_Data[m_iDataCount].iX = 5; m_Data[m_iDataCount++].iY = 4;			
		m_Data[m_iDataCount].character = 'N';	m_Data[m_iDataCount].iX = 6; m_Data[m_iDataCount++].iY = 4;			
		m_Data[m_iDataCount].character = 'O';	m_Data[m_iDataCount].iX = 7; m_Data[m_iDataCount++].iY = 4;			
		m_Data[m_iDataCount].character = 'P';	m_Data[m_iDataCount].iX = 8; m_Data[m_iDataCount++].iY = 4;			
		m_Data[m_iDataCount].character = 'Q';	m_Data[m_iDataCount].iX = 9; m_Data[m_iDataCount++].iY = 4;			
		m_Data[m_iDataCount].character = 'R';	m_Data[m_iDataCount].iX = 0; m_Data[m_iDataCount++].iY = 5;			

		m_Data[m_iDataCount].character = 'S';	m_Data[m_iDataCount].iX = 1; m_Data[m_iDataCount++].iY = 5;			
		m_Data[m_iDataCount].character = 'T';	m_Data[m_iDataCount].iX = 2; m_Data[m_iDataCount++].iY = 5;			
		m_Data[m_iDataCount].character = 'U';	m_Data[m_iDataCount].iX = 3; m_Data[m_iDataCount++].iY = 5;			
		m_Data[m_iDataCount].character = 'V';	m_Data[m_iDataCount].iX = 4; m_Data[m_iDataCount++].iY = 5;			
		m_Data[m_iDataCount].character = 'W';	m_Data[m_iDataCount].iX = 5; m_Data[m_iDataCount++].iY = 5;			
		m_Data[m_iDataCount].character = 'X';	m_Data[m_iDataCount].iX = 6; m_Data[m_iDataCount++].iY = 5;			
		m_Data[m_iDataCount].character = 'Y';	m_Data[m_iDataCount].iX = 7; m_Data[m_iDataCount++].iY = 5;			
		m_Data[m_iDataCount].character = 'Z';	m_Data[m_iDataCount].iX = 8; m_Data[m_iDataCount++].iY = 5;			
	}
	
	// initialise
	public void SetData(Context context, GL10 gl)
	{
		m_context = context;
		m_gl = gl;
	}
	
	public void SetDimensions(int iWidth, int iHeight)
	{
		m_iWidth = iWidth;
		m_iHeight = iHeight;
	}
	
	public void SetPosition(int iX, int iY)
	{
		m_iX = iX;
		m_iY = iY;
		
		// Only the first call after construction or Reset records the original position. A later
		// move keeps the old original, and wobble snaps m_iY back to it. Passing -1 leaves the
		// original still unset.
		if(m_iOriginalX == -1)
			m_iOriginalX = iX;
		
		if(m_iOriginalY == -1)
			m_iOriginalY = iY;
	}
	
	public void Reset()
	{
		// Makes the next SetPosition record a fresh original position.
		m_iOriginalX = -1;
		m_iOriginalY = -1;
	}
	
	public void SetText(String szText, int iX, int iY)
	{
		SetPosition(iX, iY);
		SetText(szText);
	}
	
	/**
	 * Rebuilds the glyph cell list, and empty text gives zero glyphs. The inner loop has no break,
	 * so a character listed twice in the table would emit one glyph per entry.
	 */
	public void SetText(String szText)
	{
		m_szText = szText;

		// The previous glyphs are discarded. Example: "A1" yields cells (3,3) and (7,1), giving a
		// count of 2, while "a 1" yields only (7,1). A null text throws at length().
		m_iIndexCount = 0;
		
		// create a index array to breakdown text into data
		// the characters in the text, are matched with the text table
		// to find the indexes for the image grid
		for(int iA = 0; iA < m_szText.length(); iA++)
		{
			for(int iB = 0; iB < m_iDataCount; iB++)
			{
				if(m_szText.charAt(iA) == m_Data[iB].character)
				{
					m_iIndexX[m_iIndexCount] = m_Data[iB].iX;
					m_iIndexY[m_iIndexCount] = m_Data[iB].iY;
					m_iIndexCount++;
				}
			}
		}
	}
	
	public void AttachTexture(cTexture Image)
	{
		// m_bOverwriteCoordinates is left as it is, so an earlier five-argument call still selects
		// atlas coordinates.
		m_Image = Image;
	}

	public void AttachTexture(cTexture Image, float fX, float fY, float fWidth, float fHeight)
	{
		// attaches individual image from sprite sheet - used for fonts etc.
		m_bOverwriteCoordinates = true;

		// if you are not using a 1024 size font image (to test with), change here
		// every vertex needed for texture coordinates is supplied here
		texX1 = fX / 1024.0f; 				texY1 = fY / 1024.0f;				
		// Example: the rectangle (0, 512, 640, 384) gives texX1 0, texX3 0.625, texY1 0.5 and
		// texY2 0.875.
		texX2 = fX / 1024.0f; 				texY2 = (fY + fHeight) / 1024.0f;	
		texX3 = (fX + fWidth) / 1024.0f; 	texY3 = fY / 1024.0f; 				
		texX4 = (fX + fWidth) / 1024.0f; 	texY4 = (fY + fHeight) / 1024.0f; 
		
		m_Image = Image;
	}
	
	public void SetShiftingSize(boolean bState)
	{
		m_bShiftingSize = bState;
		
		// Turning the mode off resets the colour to opaque white and the scale to 1, not to the
		// saved original colour.
		if(m_bShiftingSize == false)
		{
			SetColour(255,255,255,255);
			m_fScale = 1.0f;
		}
	}
	
	public void SetWobble(boolean bState)
	{
		m_bWobble = bState;
	}
	
	// an alpha of -1 keeps the current alpha
	public void SetColour(int iRed, int iGreen, int iBlue, int iAlpha)
	{
		// Values are stored unclamped. Draw casts them to byte, so 0..255 keep their bit pattern
		// and 256 becomes 0.
		m_iRed = iRed;
		m_iGreen = iGreen;
		m_iBlue = iBlue;
		if ( iAlpha != -1 ) m_iAlpha = iAlpha;
	}
	
	/**
	 * Draw appends one quad per glyph to Global starting at the current counts and never resets
	 * those counts. The Global arrays need room for 12 shorts, 24 bytes and 12 floats per glyph.
	 */
	public void Draw()
	{
		int iX = m_iX;
		int	iIndexX, iIndexY;
		int iIndex = 0;
		
		if(m_bWobble)
		{
			// Starts this frame from the stored phase and stores the advanced phase. The per-glyph
			// increments below then only stagger the letters within one frame.
			globalBounce = oldGlobalBounce;
			globalBounce += 0.13962634;
			oldGlobalBounce = globalBounce;
		}
		
		if(m_bShiftingSize)
		{
			// The post-increment means the comparison sees the old value, so the highlight moves
			// on every seventh Draw (old values 0 to 5 fail, 6 passes). With three glyphs the
			// index runs 0, 1, 2, 3, 4, then wraps to 0, and values 3 and 4 highlight nothing.
			if(m_iCharacterResizeDelay++ > 5)
			{
				if(m_iCharacterResize++ > m_iIndexCount)
					m_iCharacterResize = 0;	

				m_iCharacterResizeDelay = 0;
			}
		}
		// GetWidth reads this field, which holds the total only after the loop finishes.
		m_iWidthSize = 0;		// used to determine length of text
		int iSize = 0;
		int i = 0;
		
		// for the length of the text word, array each character and make a grid of 4 points using the index values supplied
		for(int iA = 0; iA < m_iIndexCount; iA++)
		{			
			iIndexX = m_iIndexX[iIndex];
			iIndexY = m_iIndexY[iIndex];
		
			// bouncy letters
			if(m_bWobble)
			{
				// The compound assignment truncates the double to int, so the offset is between -5
				// and 5 and rounded toward zero. Each glyph then sits further along the cosine.
				m_iY += Math.cos(globalBounce) * 5;
				globalBounce += 0.55850536;
			}

			if(m_bShiftingSize)
			{
				if(m_iCharacterResize == iA)
				{
					// Saves the current colour before overwriting it with grey, so the following
					// glyphs can restore it.
					m_iOriginalRed = m_iRed;
					m_iOriginalGreen = m_iGreen;
					m_iOriginalBlue = m_iBlue;

					SetColour(220,220,220,-1);
					
					m_fScale = 1.1f;
				}
				else
				{
					SetColour(m_iOriginalRed, m_iOriginalGreen, m_iOriginalBlue,-1);
					m_fScale = 1.0f;
				}
			}

			// V1 sits at (iX, m_iY), V2 adds the height, V3 adds the width and V4 adds both. The
			// scale stretches the quad only away from V1, and iX advances by the unscaled width,
			// so an enlarged glyph overlaps its neighbour.
			vertices[0] = iX + 0.0f * m_fScale; vertices[1] = m_iY  + 0.0f * m_fScale;
			vertices[2] = iX + 0.0f * m_fScale; vertices[3] = m_iY  + m_iHeight * m_fScale;
			vertices[4] = iX + m_iWidth * m_fScale; vertices[5] = m_iY  +  0.0f * m_fScale;
			vertices[6] = iX + m_iWidth * m_fScale; vertices[7] = m_iY  +  m_iHeight * m_fScale;
			
			// Atlas cell size is the rectangle size divided by the grid. With the example
			// rectangle, each cell is 0.0625 wide and high, and 'A' at (3,3) spans u 0.1875 to
			// 0.25 and v 0.6875 to 0.75 after the offset below is added.
			coordinates[0] = ((texX3-texX1) / m_fGridWidth) * iIndexX + 0.0f;
			coordinates[1] = ((texY2-texY1) / m_fGridHeight) * iIndexY + 0.0f;
			coordinates[2] = ((texX3-texX1) / m_fGridWidth) * iIndexX + 0.0f;
			coordinates[3] = ((texY2-texY1) / m_fGridHeight) * (iIndexY + 1) + 0.0f;
			coordinates[4] = ((texX3-texX1) / m_fGridWidth) * (iIndexX + 1) - 0.0f;
			coordinates[5] = ((texY2-texY1) / m_fGridHeight) * iIndexY - 0.0f;
			coordinates[6] = ((texX3-texX1) / m_fGridWidth) * (iIndexX + 1) - 0.0f;
			coordinates[7] = ((texY2-texY1) / m_fGridHeight) * (iIndexY + 1) - 0.0f;

			if(m_bOverwriteCoordinates)
			{	// supplied image
				coordinates[0] += texX1;
				coordinates[1] += texY1;
				coordinates[2] += texX1;
				coordinates[3] += texY1;
				coordinates[4] += texX1;
				coordinates[5] += texY1;
				coordinates[6] += texX1;
				coordinates[7] += texY1;
			}
			else
			{	// calculate from grid (old method)
				// The whole texture is split into a 10-by-6 grid with small insets (0.005 on the
				// right edge) so neighbouring cells do not bleed in. Example: 'A' at (3,3) spans u
				// 0.301 to 0.395 and v 0.501 to about 0.6657.
				coordinates[0] = (1 / m_fGridWidth) * iIndexX + 0.001f;
				coordinates[1] = (1 / m_fGridHeight) * iIndexY + 0.001f;	
				coordinates[2] = (1 / m_fGridWidth) * iIndexX + 0.001f;
				coordinates[3] = (1 / m_fGridHeight) * (iIndexY + 1) - 0.001f;
				coordinates[4] = (1 / m_fGridWidth) * (iIndexX + 1) - 0.005f;
				coordinates[5] = (1 / m_fGridHeight) * iIndexY + 0.001f;
				coordinates[6] = (1 / m_fGridWidth) * (iIndexX + 1) - 0.005f;
				coordinates[7] = (1 / m_fGridHeight) * (iIndexY + 1) - 0.001f;
			}				
			
			colours[0] = m_iRed / 255.0f;		colours[1] = m_iGreen / 255.0f;	colours[2] = m_iBlue / 255.0f;		colours[3] = m_iAlpha / 255.0f;
			colours[4] = m_iRed / 255.0f;		colours[5] = m_iGreen / 255.0f;	colours[6] = m_iBlue / 255.0f;		colours[7] = m_iAlpha / 255.0f;
			colours[8] = m_iRed / 255.0f;		colours[9] = m_iGreen / 255.0f;	colours[10] = m_iBlue / 255.0f;	colours[11] = m_iAlpha / 255.0f;
			colours[12] = m_iRed / 255.0f;		colours[13] = m_iGreen / 255.0f;	colours[14] = m_iBlue / 255.0f;	colours[15] = m_iAlpha / 255.0f;

			// Adding a float into an int truncates each step. 64 × 1.1 = 70.4 adds 70, so the
			// width counts enlarged glyphs at their scaled size.
			iSize += m_iWidth * m_fScale;
			
			// Undoes this glyph's wobble offset so the next glyph is offset from the original Y,
			// not from a running sum.
			if(m_bWobble)
				m_iY = m_iOriginalY;
			
			// Two triangles, V1-V3-V2 and V3-V2-V4, cover the quad. The short cast drops
			// fractional positions.
			Global.vertices[Global.vertexCount++] = (short)vertices[0];
			Global.vertices[Global.vertexCount++] = (short)vertices[1];
			Global.vertices[Global.vertexCount++] = (short)vertices[4];
			Global.vertices[Global.vertexCount++] = (short)vertices[5];
			Global.vertices[Global.vertexCount++] = (short)vertices[2];
			Global.vertices[Global.vertexCount++] = (short)vertices[3];
			
			Global.vertices[Global.vertexCount++] = (short)vertices[4];
			Global.vertices[Global.vertexCount++] = (short)vertices[5];
			Global.vertices[Global.vertexCount++] = (short)vertices[2];
			Global.vertices[Global.vertexCount++] = (short)vertices[3];
			Global.vertices[Global.vertexCount++] = (short)vertices[6];
			Global.vertices[Global.vertexCount++] = (short)vertices[7];

			// All six vertices get the same RGBA. A value of 255 is stored as byte -1, which has
			// the same bits as 0xFF.
			int j = Global.coloursCount;
			
			for(i = 0; i < 6; i++)
			{
				Global.colours[j + 0] = (byte)m_iRed;
				Global.colours[j + 1] = (byte)m_iGreen;
				Global.colours[j + 2] = (byte)m_iBlue;
				Global.colours[j + 3] = (byte)m_iAlpha;
				Global.coloursCount += 4;
				j += 4;
			}

			// Texture coordinates follow the same six-vertex order as the positions, so each
			// vertex keeps its own corner of the cell.
			Global.texture[Global.textureCount++] = coordinates[0];
			Global.texture[Global.textureCount++] = coordinates[1];
			Global.texture[Global.textureCount++] = coordinates[4];
			Global.texture[Global.textureCount++] = coordinates[5];
			Global.texture[Global.textureCount++] = coordinates[2];
			Global.texture[Global.textureCount++] = coordinates[3];
			
			Global.texture[Global.textureCount++] = coordinates[4];
			Global.texture[Global.textureCount++] = coordinates[5];
			Global.texture[Global.textureCount++] = coordinates[2];
			Global.texture[Global.textureCount++] = coordinates[3];
			Global.texture[Global.textureCount++] = coordinates[6];
			Global.texture[Global.textureCount++] = coordinates[7];		
			
			// make space between letters
			iX += m_iWidth;
		
			iIndex++;
		}

		// This value is what GetWidth reports until the next Draw.
		m_iWidthSize = iSize;
	}
	
	/**
	 * Returns the width summed by the last Draw, or 0 before any Draw and for empty text.
	 */
	int GetWidth()
	{
		return m_iWidthSize;
	}
	
	int GetHeight()
	{
		return m_iHeight;
	}
	
	int GetX()
	{
		return m_iX;
	}
	
	int GetY()
	{
		return m_iY;
	}
	
	String GetText()
	{
		return m_szText;
	}
	
	private int m_iWidthSize;
	
	/**
	 * One table entry: a character and its grid column and row.
	 */
	private class cData
	{
		int		iX;
		int		iY;
		char	character;
	}
}
