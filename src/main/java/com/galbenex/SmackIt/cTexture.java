package com.galbenex.SmackIt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds one GL texture name in m_iTextureID[0]. Get returns 0 until Load runs.
 */
public class cTexture
{
	public int[] m_iTextureID = new int[1];	
	private int		m_iWidth;
	private int		m_iHeight;

	// Load an image for use as an OpenGL texture
	public void Load(Context context, GL10 gl, int iResourceID)
	{
		// Get the texture from the Android resource directory
		InputStream is = context.getResources().openRawResource(iResourceID);
		// decodeStream returns null for data it cannot decode, and the next line then throws.
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try { is.close(); } catch ( IOException e ) { }

		m_iWidth = bitmap.getWidth();
		m_iHeight = bitmap.getHeight();
		// Generate one texture pointer...
		gl.glGenTextures(1, m_iTextureID, 0);
		// ...and bind it to our array
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_iTextureID[0]);
		       
		// Create Nearest Filtered Texture
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);		
		// Parameters apply to the bound texture, so the bind must come first. Nearest minification
		// needs no mipmaps, and only level 0 is uploaded.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		       
		// Different possible texture parameters, e.g. GL10.GL_CLAMP_TO_EDGE
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	}

	// Delete the textureIDs
	public void Delete(GL10 gl)
	{
		// The stored name is not cleared, so Get still returns it after deletion.
		gl.glDeleteTextures(1, m_iTextureID, 0);
	}

	public int Get()
	{
		return m_iTextureID[0];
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
