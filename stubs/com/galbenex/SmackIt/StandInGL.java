/*
 * Stand-in for the device's OpenGL ES renderer (GL10), which this host has not got: it hands out
 * texture names on glGenTextures, keeps the bound texture and counts the quads (six vertices each)
 * that glDrawArrays draws. Every other call is taken and does nothing.
 */
package com.galbenex.SmackIt;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class StandInGL implements InvocationHandler
{
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	public int m_iTextureNames = 0;
	public int m_iBoundTexture = 0;
	public int m_iQuads = 0;

	public Object invoke(Object proxy, Method method, Object[] args) throws Exception
	{
		if ( method.getDeclaringClass() == Object.class )
			return method.invoke(this, args);
		String szName = method.getName();
		if ( szName.equals("glGenTextures") )
		{
			int[] iNames = (int[]) args[1];
			for ( int i = 0; i < (Integer) args[0]; i++ )
				iNames[(Integer) args[2] + i] = ++m_iTextureNames;
		}
		if ( szName.equals("glBindTexture") )
			m_iBoundTexture = (Integer) args[1];
		if ( szName.equals("glDrawArrays") )
			m_iQuads = (Integer) args[2] / 6;
		// Int results give 0 and all others null, so glGetString gives null, unlike a real GL10.
		return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
	}
}
