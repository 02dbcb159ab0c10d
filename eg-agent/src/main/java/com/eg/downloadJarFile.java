/*
 * Sends the input list over an already opened HTTP connection on a daemon thread that the
 * constructor starts, then reads the manager's reply and writes the jar to disk. The request body
 * is either serialized objects, one per list element, or UTF-8 text with one element per line. The
 * caller polls the public fields. done is set last, after the streams and connection are released,
 * so code and isJarGenerated are settled once done is seen true.
 */
package com.eg;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Posts a request to the manager and saves the jar it answers with. The answer is the jar's
 * length in decimal ended by '$', then the jar's bytes. isJarGenerated tells that the whole jar
 * arrived; done is set when the thread has finished either way.
 */
public class downloadJarFile extends Thread
{
	private HttpURLConnection con;
	private boolean isObjectStream;
	private ArrayList input;
	private String jarDir;
	private String jarFile;

	public boolean done = false;
	public int code = 0;
	public boolean isJarGenerated = false;

	public downloadJarFile(HttpURLConnection con, boolean isObjectStream, ArrayList input, String jarDir, String jarFile)
	{
		this.con = con;
		this.isObjectStream = isObjectStream;
		this.input = input;
		this.jarDir = jarDir;
		this.jarFile = jarFile;
		this.setDaemon(true);
		// The thread may run before the caller's next statement, but every field is already
		// assigned above.
		this.start();
	}

	public void run()
	{
		FileOutputStream fos = null;
		DataInputStream dis = null;
		try
		{
			if (isObjectStream)
			{
				ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
				for (int i = 0; input != null && i < input.size(); i++)
					out.writeObject(input.get(i));
				out.flush();
				out.close();
			}
			else
			{
				java.io.PrintWriter out = new java.io.PrintWriter(new java.io.OutputStreamWriter(con.getOutputStream(), "UTF-8"));
				for (int i = 0; input != null && i < input.size(); i++)
					out.println(input.get(i));
				out.close();
			}
			// Any status other than 200 skips the download and leaves isJarGenerated false; done
			// is still set in finally.
			code = con.getResponseCode();
			if (code != 200)
				return;

			dis = new DataInputStream(con.getInputStream());
			StringBuffer length = new StringBuffer();
			int c;
			while ((c = dis.read()) != -1 && c != '$')
				length.append((char) c);
			// A reply that ends before '$', or has non-numeric text before it, throws here and is
			// caught, so no file is written.
			long expected = Long.parseLong(length.toString().trim());

			File dir = new File(jarDir);
			if (!dir.exists())
				dir.mkdirs();
			File jar = new File(jarFile);
			fos = new FileOutputStream(jar);
			byte[] buf = new byte[8192];
			int n;
			while ((n = dis.read(buf)) != -1)
				fos.write(buf, 0, n);
			fos.close();
			fos = null;
			// Everything after '$' is written. For "1024$" followed by 1024 bytes the check
			// passes; fewer or more bytes leave isJarGenerated false, and the partial file stays
			// on disk.
			isJarGenerated = (jar.length() == expected);
		}
		catch (Exception e)
		{
			isJarGenerated = false;
		}
		finally
		{
			try
			{
				if (fos != null)
					fos.close();
				if (dis != null)
					dis.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				con.disconnect();
			}
			catch (Exception e)
			{
			}
			done = true;
		}
	}
}
