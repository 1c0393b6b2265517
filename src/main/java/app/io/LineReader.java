package app.io;

import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * An input file that returns lines of text one by one.
 */
public final class LineReader implements Closeable
{
	public final FileInputStream stream;
	public final Charset charset;
	/**
	 * The reader is closed once buffer is null; the unread bytes are buffer[pos, limit).
	 */
	public byte[] buffer;
	public int pos, limit;
	
	/************************************************************************/
	
	/**
	 * Constructor
	 * @param stream Stream to read lines from
	 * @param charset Encoding to use (must be {@link IoUtil#CHARSET})
	 * @exception IllegalArgumentException Unsupported encoding specified
	 */
	public LineReader(FileInputStream stream, Charset charset)
	{
		// A null charset fails with NullPointerException before the encoding check runs.
		if (charset == null)
			throw new NullPointerException();
		
		else if (!charset.equals(IoUtil.CHARSET))
			throw new IllegalArgumentException("Unsupported encoding");
		
		this.stream=stream;
		this.charset=charset;
		
		buffer=new byte[8192];
	}

	/************************************************************************/
	
	public final String readLine() throws IOException
	{
		// close() locks the same stream, so it cannot clear the buffer in the middle of a read.
		synchronized (stream)
		{
			int p, l;
			byte[] buf;
			
			if ((buf=buffer)==null)
				throw new IOException("LineReader is closed");
			
			else if (pos>=limit)
			{
				if ((l=stream.read(buf,0,buf.length))==-1)
					throw new EOFException();
					
				pos=0;
				limit=l;
			}
			
			// Fast path: the line ends inside the bytes already buffered.
			for (p=pos;p!=limit;p++)
			{
				if (buf[p]=='\n')
				{
					int off=pos;
					int end=p;
					
					// drop a trailing carriage return
					if (p!=off && buf[p-1]=='\r') end--;
					
					String line=new String(buf,off,end-off,charset.name());
					pos=p+1;
					
					return line;
				}
			}
			
			// No '\n' is left in the buffer, so the line spans refills and is gathered in a
			// LineBuffer sized for the leftover bytes plus 80.
			LineBuffer lineBuffer=new LineBuffer(this, limit-pos+80);
			
			for (;;)
			{
				lineBuffer.write(buffer,pos,limit-pos);
				
				// the buffer counts as empty until the next read succeeds
				limit=-1;
				
				l=stream.read(buf=buffer,0,buf.length);
				
				// End of file inside a line throws and drops the gathered bytes, so a last line
				// without '\n' is never returned.
				if (l==-1)
					throw new EOFException();
				
				pos=0;
				limit=l;
				
				for (p=0;p!=l;p++)
				{
					if (buffer[p]=='\n')
					{
						// Skips an empty write when '\n' is the first byte read.
						if (p!=pos)
							lineBuffer.write(buffer,pos,p-pos);
						
						pos=p+1;
						
						return lineBuffer.toString();
					}
				}
			}
		}
	}
	
	@Override
	public final void close() throws IOException
	{
		synchronized (stream)
		{
			// A second close does nothing.
			if (buffer!=null)
			{
				buffer=null;
				
				stream.close();
			}
		}
	}
}
