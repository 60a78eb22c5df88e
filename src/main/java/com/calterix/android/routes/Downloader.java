/*
 * Fetches a URL into a fixed temporary file under the root directory, then either unpacks it as a
 * ZIP archive or decompresses it as GZIP into a file named data. In the ZIP path, an entry named
 * Container.dat is split further into files through Deserializer records. Progress flows through
 * the class's own listener methods, which forward to an optional delegate. Each stage reports
 * failure by returning false, and each extraction step expects loadFileFromServer to have filled
 * the temporary file first.
 */
package com.calterix.android.routes;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class Downloader implements IDownloaderListener  {
	
	private IDownloaderListener listener;
	private File rootDir;
	private String urlName;	
	/**
	 * Both download flows write and read this one name in the root directory, so a second download
	 * overwrites the first.
	 */
	private final static String zipFileName = "temp.zip";	
		
	public Downloader(File rootDir, String urlName)
	{		
		this.rootDir = rootDir;
		this.urlName = urlName;		
	}
	
	public IDownloaderListener getDownloadListener()
	{
		return this.listener;
	}
	
	public void setDownloadListener(IDownloaderListener value)
	{
		this.listener = value;
	}
	
	/**
	 * Resolves a name against the root and canonicalizes it, throwing IOException if the result
	 * escapes the root; the trailing separator keeps a root of /a/b from accepting /a/bc/x.
	 */
	private File fileInRootDir(String name) throws IOException
	{
		String basePath = new File(this.rootDir, "").getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		File f = new File(this.rootDir, name);
		if (!f.getCanonicalPath().startsWith(basePath))
			throw new IOException("Entry is outside of the target directory: " + name);
		return f;
	}
	
	/**
	 * Reads one record: an int, a relative file name, an int byte length, then that many bytes,
	 * written to that name below the root. An empty name reads no length or data and still counts
	 * as success; any exception yields false.
	 */
	private boolean extractContainerFile(File targetDir, Deserializer theReader)
	{
		boolean result = false;
		try
		{
			int version = theReader.readInt();			
			String fileName = theReader.readString();
			if (fileName.length() >= 1)
			{
				String[] path = fileName.split("/");
				List<String> pathList = new ArrayList<String>();														 	
				for (int i=0;i<(path.length-1);i++)
				{
					pathList.add(path[i]);					 
				}
				
				int datLen = theReader.readInt();
				File fNew = fileInRootDir(fileName);
				fNew.getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(fNew);
				try
				{
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte blocks and switches to an exact-size buffer for the
				// remainder, so 2500 bytes are read as 1024, 1024 and 452.
				while (datLen>0)
				{
					if (datLen>1024)
					{
						theReader.readBytes(buffer);
						fout.write(buffer);
						datLen-=1024;
					}
					else
					{
						buffer = new byte[datLen];
						theReader.readBytes(buffer);
						fout.write(buffer);
						datLen=0;
					}
				}
				fout.flush();
				}
				finally
				{
					fout.close();
				}
			}
			result = true;
		}
		catch (Exception ee)
		{
			
		}
			
		return result;
	}
	
	
	
	/**
	 * Expands a container file in the root: a leading int, a record count, then that many records.
	 * Progress is reported with the index before each record, the first failing record aborts the
	 * run, and the container is deleted only after all records succeed.
	 */
	private boolean extractContainerFiles(String targetDirName)
	{	
		boolean result = false;
		try
		{
			File file = new File(this.rootDir, targetDirName);		
			FileInputStream fin = new FileInputStream(file);
			DataInputStream din = new DataInputStream(fin);			
			Deserializer theReader = new Deserializer(din);
			try
			{
			int version = theReader.readInt();			
			int count = theReader.readInt();	    
			for (int i=0;i<count;i++)
			{
				onExtractedChanged(i, count);				
				if (!this.extractContainerFile(this.rootDir, theReader))
					throw new IOException("Container record could not be read");
			}
			}
			finally
			{
				fin.close();
				din.close();
				theReader.close();
			}
			file.delete();
			result = true;
		}
		catch (Exception e)
		{
		
		}
		return result;
	}
	
	// ---------------------------------------------------------------------------
	// extract the content of the downloaded zip file
	// ---------------------------------------------------------------------------
	private boolean extractZipFile()
	{		
		onExtractedChanged(0, 0);
		byte[] buffer = new byte[512];
		try
		{
			File fileZip = new File(this.rootDir, zipFileName);
			FileInputStream fin = new FileInputStream(fileZip);
			ZipInputStream zis = new ZipInputStream(fin);
			try
			{
			while (true)
			{
				ZipEntry zipEntry = zis.getNextEntry();
				if (zipEntry == null)
					break;

				try
				{
					String name = zipEntry.getName(); 
					
					if (!zipEntry.isDirectory())
					{
						// Spaces in entry names become underscores, and the Container.dat check
						// below sees the changed name.
						name = name.replace(' ', '_');
					
						File f = fileInRootDir(name);						
						f.getParentFile().mkdirs();
						f.createNewFile();
						FileOutputStream os = new FileOutputStream(f);
						try
						{
						while (true)
						{
							int bytesRead = zis.read(buffer);
							if (bytesRead<=0)
								break;
							os.write(buffer,0, bytesRead);
						}
						}
						finally
						{
							os.close();
						}
					}
					
					// The entry has just been written in full, so the container is expanded from
					// disk before the next entry is read.
					if (name.equals("Container.dat"))
					{
						this.extractContainerFiles(name);
					}
				}
				catch (IOException ee)
				{
					// An I/O failure on one entry, including a name outside the root, skips that
					// entry and extraction continues with the next.
					String msg = ee.getMessage();
				}			
			}
			}
			finally
			{
				zis.close();
			}
				
		}
		catch(FileNotFoundException e)
		{
			String msg = e.getMessage();
			return false;
		}
		catch(IOException e)
		{
			String msg = e.getMessage();
			return false;
		}
		
		// The temporary archive is removed only when reading the archive itself did not fail.
		File fileZip = new File(this.rootDir, zipFileName);
		fileZip.delete();
		return true;
	}
	
	/**
	 * Replaces the temporary file with the URL's content read in 512-byte blocks, writing only the
	 * filled part. The running total is reported before each read, starting at 0, so a 1000-byte
	 * body read as 512 and 488 reports 0, 512 and 1000. Any exception, including from opening the
	 * URL, returns false.
	 */
	private boolean loadFileFromServer()
	{
		try
		{
			URL myUrl = new URL(this.urlName);
			InputStream streamIn = myUrl.openStream();
			try
			{
			File file = new File(this.rootDir, zipFileName);
			if (file.exists())
				file.delete();
			file.createNewFile();
			FileOutputStream streamOut = new FileOutputStream(file);
			try
			{
			byte[] bData = new byte[512];			
			boolean doRead = true;
			int bytesRead = 0;
			while (doRead)
			{
				this.onDownloadedBytesChanged(bytesRead);
				for (int i=0;i<512;i++)
					bData[i] = 0;
				int readSize = 0;
				try
				{
					readSize = streamIn.read(bData);
				}
				catch(Exception ee)
				{
					String msg = ee.getMessage();
					throw ee;
				}
								
				doRead = (readSize>=0);					
				bytesRead+=readSize;
				if (readSize>0)
				{
					if (readSize<512)
						streamOut.write(bData, 0 , readSize);
					else
						streamOut.write(bData);
				}					
			}
			streamOut.flush();
			}
			finally
			{
				streamOut.close();
			}
			}
			finally
			{
				streamIn.close();
			}
			return true;
		}
		catch(Exception e)
		{
			String msg = e.getMessage();
			return false;
		}
	}
		
	/**
	 * Decompresses the temporary file as GZIP into a file named data in the root, overwriting it,
	 * in 1000-byte chunks; the temporary file is left in place.
	 */
	private boolean extractFromGzipFile()
	{
		boolean result = false;
		File fileZip = new File(this.rootDir, zipFileName);			
		try
		{
			FileInputStream fin = new FileInputStream(fileZip);
			try
			{
			DataInputStream dis = new DataInputStream(fin);
			
			File fileOut = new File(this.rootDir, "data");
			FileOutputStream fout = new FileOutputStream(fileOut);
			try
			{
	
			GZIPInputStream gzipIn = new GZIPInputStream(new BufferedInputStream(dis));
			byte[] buffer = new byte[1000];
			while (true)
			{
				int bytesRead = gzipIn.read(buffer);
				if (bytesRead<=0)
					break;
				fout.write(buffer, 0, bytesRead);
			}
			fout.flush();
			}
			finally
			{
				fout.close();
			}
			}
			finally
			{
				fin.close();
			}
			result = true;
		}
		catch (IOException e)
		{
		
		}
		return result;
	}
	
	// ---------------------------------------------------------------------------
	// Download and unzip the file
	// ---------------------------------------------------------------------------
	public boolean downLoad()
	{
		// Runs synchronously on the calling thread, since the URL is read through a blocking
		// stream; extraction runs only after a successful download.
		if (!this.loadFileFromServer())
			return false;
		return this.extractZipFile();
	}
	
	public boolean downloadGzipFileFromServer()
	{
		if (!this.loadFileFromServer())
			return false;
		return this.extractFromGzipFile();
	}
	
	/**
	 * Progress callbacks reach the delegate when one is set and are dropped otherwise.
	 */
	@Override
	public void onDownloadedBytesChanged(int totalBytesDownloaded) {
		if (this.listener!=null)
			this.listener.onDownloadedBytesChanged(totalBytesDownloaded);		
	}

	@Override
	public void onExtractedChanged(int currentInd, int count) {
		if (this.listener!=null)
			this.listener.onExtractedChanged(currentInd, count);		
	}
}
