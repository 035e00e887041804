/*
 * Builds one textured, tinted rectangle for batched drawing. Position, size, scale, colour, flip
 * flag and texture coordinates live in this object, and Draw appends two triangles of vertex,
 * colour and texture data to the shared Global arrays, advancing each Global counter. Frames are
 * pixel rectangles on a texture: CreateFrames must size the array before AddFrame fills it, and
 * SetFrame turns one frame into texture coordinates and a size through AttachTexture.
 */
package com.galbenex.SmackIt;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class cSprite 
{
	
	short[] vertices = new short[8];
	private ShortBuffer m_VertexBuffer;
	byte[] colours = new byte[16];
	private ByteBuffer m_ColourBuffer;
	/**
	 * Holds the same coordinates as texture after each pixel-rectangle AttachTexture; only texture
	 * is read by Draw.
	 */
	float[] originalTexture = { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};	
	/**
	 * Layout is top-left, bottom-left, top-right, bottom-right as u,v pairs; the defaults cover
	 * the whole texture.
	 */
	float[] texture = { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};	
	
	private FloatBuffer m_TextureBuffer;
	
	public cTexture m_Texture;
		
	class cFrames
	{
		float fX;				// animation image
		float fY;
		float fWidth;
		float fHeight;
		cTexture texture;
	}
	private cFrames m_Frames[];
	/**
	 * Next free slot in m_Frames, so frames keep the order they were added in.
	 */
	private int m_iFrameCount = 0;
	
	public float m_iX = 0;
	public float m_iY = 0;
	public int m_iWidth = 0;					// image
	public int m_iHeight = 0;
	public float m_fScale = 1.0f;
	
	public int m_iRed = 255;				// colour
	public int m_iGreen = 255;			
	public int m_iBlue = 255;
	public int m_iAlpha = 255;
	
	private boolean m_bFlip = false;

	public void CreateFrames( int iCount )
	{
		m_Frames = new cFrames[iCount];
	}

	/**
	 * Calling this before CreateFrames, or more times than its count, throws because there is no
	 * slot at m_iFrameCount.
	 */
	public void AddFrame(float fX, float fY, float fWidth, float fHeight, cTexture texture)
	{
		m_Frames[m_iFrameCount] = new cFrames();
		
		m_Frames[m_iFrameCount].fX = fX;
		m_Frames[m_iFrameCount].fY = fY;
		m_Frames[m_iFrameCount].fWidth = fWidth;
		m_Frames[m_iFrameCount].fHeight = fHeight;
		m_Frames[m_iFrameCount].texture = texture;
		
		m_iFrameCount++;
	}

	/**
	 * iFrame must be below the number of frames added, since unfilled slots are null; the sprite
	 * takes that frame's pixel size.
	 */
	public void SetFrame(int iFrame)
	{
		AttachTexture(m_Frames[iFrame].texture, m_Frames[iFrame].fX, m_Frames[iFrame].fY, m_Frames[iFrame].fWidth, m_Frames[iFrame].fHeight);
	}
	
	
	// PUBLIC
	public void Draw(GL10 gl)
	{
		// Six vertices make two triangles: top-left, top-right, bottom-left, then top-right,
		// bottom-left, bottom-right. Scale multiplies only width and height, so x=10, width 32,
		// scale 2 gives a right edge of 74, and the short cast drops any fraction.
		Global.vertices[Global.vertexCount++] = (short)(m_iX + 0.0f * m_fScale);
		Global.vertices[Global.vertexCount++] = (short)(m_iY + 0.0f * m_fScale);
		Global.vertices[Global.vertexCount++] = (short)(m_iX + m_iWidth * m_fScale);
		Global.vertices[Global.vertexCount++] = (short)(m_iY + 0.0f * m_fScale);
		Global.vertices[Global.vertexCount++] = (short)(m_iX + 0.0f * m_fScale);
		Global.vertices[Global.vertexCount++] = (short)(m_iY + m_iHeight * m_fScale);
		
		Global.vertices[Global.vertexCount++] = (short)(m_iX + m_iWidth * m_fScale);
		Global.vertices[Global.vertexCount++] = (short)(m_iY + 0.0f * m_fScale);
		Global.vertices[Global.vertexCount++] = (short)(m_iX + 0.0f * m_fScale);
		Global.vertices[Global.vertexCount++] = (short)(m_iY + m_iHeight * m_fScale);
		Global.vertices[Global.vertexCount++] = (short)(m_iX + m_iWidth * m_fScale);
		Global.vertices[Global.vertexCount++] = (short)(m_iY + m_iHeight * m_fScale);
		
		// Every vertex gets the same four colour bytes, 24 bytes in all; values up to 255 keep
		// their low eight bits in the byte cast.
		int j = Global.coloursCount;
		for ( int i = 0; i < 6; i++ )
		{
			Global.colours[j+0] = (byte)m_iRed;
			Global.colours[j+1] = (byte)m_iGreen;
			Global.colours[j+2] = (byte)m_iBlue;
			Global.colours[j+3] = (byte)m_iAlpha;
			Global.coloursCount+=4;
			j+=4;
		}
		
		// Flipping swaps the left and right coordinate columns per vertex, so the image is
		// mirrored horizontally while the vertex order stays the same.
		if ( m_bFlip )
		{
			Global.texture[Global.textureCount++] = texture[4];
			Global.texture[Global.textureCount++] = texture[5];
			Global.texture[Global.textureCount++] = texture[0];
			Global.texture[Global.textureCount++] = texture[1];
			Global.texture[Global.textureCount++] = texture[6];
			Global.texture[Global.textureCount++] = texture[7];
			
			Global.texture[Global.textureCount++] = texture[0];
			Global.texture[Global.textureCount++] = texture[1];
			Global.texture[Global.textureCount++] = texture[6];
			Global.texture[Global.textureCount++] = texture[7];
			Global.texture[Global.textureCount++] = texture[2];
			Global.texture[Global.textureCount++] = texture[3];
		}
		else
		{
			Global.texture[Global.textureCount++] = texture[0];
			Global.texture[Global.textureCount++] = texture[1];
			Global.texture[Global.textureCount++] = texture[4];
			Global.texture[Global.textureCount++] = texture[5];
			Global.texture[Global.textureCount++] = texture[2];
			Global.texture[Global.textureCount++] = texture[3];
			
			Global.texture[Global.textureCount++] = texture[4];
			Global.texture[Global.textureCount++] = texture[5];
			Global.texture[Global.textureCount++] = texture[2];
			Global.texture[Global.textureCount++] = texture[3];
			Global.texture[Global.textureCount++] = texture[6];
			Global.texture[Global.textureCount++] = texture[7];
		}
	}

	/**
	 * Pixel positions are divided by 1024 to get coordinates; for fX=256 and fWidth=128, u runs
	 * from 0.25 to 0.375.
	 */
	public void AttachTexture(cTexture frameTexture, float fX, float fY, float fWidth, float fHeight)
	{
		float u0 = fX / 1024.0f;
		float v0 = fY / 1024.0f;

		float u1 = fX / 1024.0f;
		float v1 = (fY + fHeight) / 1024.0f;

		float u2 = (fX + fWidth) / 1024.0f;
		float v2 = fY / 1024.0f;

		float u3 = (fX + fWidth) / 1024.0f;
		float v3 = (fY + fHeight) / 1024.0f;
		
		texture[0] = u0;	texture[1] = v0;		// top left
		texture[2] = u1;	texture[3] = v1;		// bottom left
		texture[4] = u2;	texture[5] = v2;		// top right
		texture[6] = u3;	texture[7] = v3;		// bottom right
		
		originalTexture[0] = u0;	originalTexture[1] = v0;		// top left
		originalTexture[2] = u1;	originalTexture[3] = v1;		// bottom left
		originalTexture[4] = u2;	originalTexture[5] = v2;		// top right
		originalTexture[6] = u3;	originalTexture[7] = v3;		// bottom right
		
		m_Texture = frameTexture;
		m_iWidth = (int) fWidth;
		m_iHeight = (int) fHeight;
	}
	
	/**
	 * Takes the sprite size from the texture but leaves the texture coordinates as they are, so an
	 * earlier frame rectangle stays in effect.
	 */
	public void AttachTexture(cTexture texture)
	{
		m_Texture = texture;
		m_iWidth = m_Texture.GetWidth();
		m_iHeight = m_Texture.GetHeight();
	}
	
	/**
	 * Loads a new texture from the resource, so it needs the context and a live gl before the size
	 * can be read.
	 */
	public void AttachTexture(Context context, GL10 gl, int iResource)
	{
		m_Texture = new cTexture();
		m_Texture.Load(context, gl, iResource);
		m_iWidth = m_Texture.GetWidth();
		m_iHeight = m_Texture.GetHeight();
	}
	
	public void SetPosition(float iX, float iY)
	{
		m_iX = iX;
		m_iY = iY;
	}
	
	public void SetDimensions(int iWidth, int iHeight)
	{
		m_iWidth = iWidth;
		m_iHeight = iHeight;
	}
	
	public void SetFlip(boolean bFlip)
	{
		m_bFlip  = bFlip;
	}
	
	public void SetAlpha(int iAlpha)
	{
		m_iAlpha = iAlpha;
	}
	
	public void SetColour(int iRed, int iGreen, int iBlue, int iAlpha)
	{
		m_iRed = iRed;
		m_iGreen = iGreen;
		m_iBlue = iBlue;
		m_iAlpha = iAlpha;
	}
	
	public int GetAlpha()
	{
		return m_iAlpha;
	}
	
	public float GetX()
	{
		return m_iX;
	}
	
	public float GetY()
	{
		return m_iY;
	}
	
	public int GetWidth()
	{
		return m_iWidth;
	}
	
	public int GetHeight()
	{
		return m_iHeight;
	}
}
