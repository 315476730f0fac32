/*
 * Reads one field value sent by the peer: a row byte, a column byte, a 2-byte length and then that
 * many bytes of data.
 */
package comm;

import java.io.IOException;

	public class TSetField extends Transaction
	{
		public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TSetField.java,v 1.1.2.1 2001/11/26 15:33:08 builder Exp $";
		public static final byte type = 'U';
		
		private byte row = 0;
		private byte col = 0;
		private short len = 0;
		private byte data[] = null;
		
		public int getCol() { return col; }
		public int getRow() { return row; }
		public String getValue() {
			if ( data == null )
				return null;
			return new String(data); }
		public int length() { return len; }

		public void start() throws IOException
		{
			row = in.readByte();
			col = in.readByte();
			len = in.readShort();

			// A zero length stores no data, so getValue returns null rather than an empty string.
			if ( len == 0 )	
				data = null;
			else {
				data = new byte[len];
				in.readFully(data);
			}
		}
	}
