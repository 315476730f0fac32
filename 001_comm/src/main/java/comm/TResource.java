/*
 * Fetches a cached resource from the server. The constructor parses the cache signature and group
 * strings into fixed fields, and start writes a 24-byte request and then reads the reply.
 * Depending on the reply's location type, the payload is kept as a string, saved to a .dat file
 * under the cache path, or skipped. getResource returns either that string or the saved file's
 * path.
 */
package comm;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class TResource extends Transaction
{
  public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TResource.java,v 1.4.2.3 2001/11/26 15:33:08 builder Exp $";
  public static final byte type = 'S';

  public static final byte RES_LOC_CLI_URL = 1;
  public static final byte RES_LOC_CLI_FI = 2;
  public static final byte RES_LOC_DIRECT = 3;
  public static final byte RES_LOC_SRV_URL = 4;
  public static final byte RES_LOC_SRV_FI = 5;
  public static final byte RES_LOC_DSGN = 6;

  public static final byte RES_EXT_JPG = 1;
  public static final byte RES_EXT_GIF = 2;

  String sig;
  String path;
  byte ap[] = new byte[3];
  byte ver[] = new byte[2];
  byte cacheId[] = new byte[8];
  byte state;

  int ctx;
  short id;
  byte res_type;

  byte loc_type;
  byte ext;
  int len;
  String data;

  /**
   * Copies one byte per char into dst, truncating or padding with spaces, so "AB" copied into a
   * 3-byte array gives 'A','B',' '.
   */
  private void fillBytes(byte[] dst, String src)
  {
    int dstLen = dst.length;
    int srcLen = src.length();

    for (int i=0; i<dstLen; i++)
    {
       if (i < srcLen)
         dst[i] = (byte)src.charAt(i);
       else
         dst[i] = ' ';
    }
  }

  public String getResource()
  {
    return data;
  }

  /**
   * The signature must have four dot-separated parts and the group three, or nextElement throws.
   * The numeric parts are hex without a prefix, so "1F" decodes to 31. The state and res_type
   * parts must fit a signed byte.
   */
  public TResource(String cacheSig, String group, String cachePath)
  {
    sig = cacheSig;
    StringTokenizer tokens = new StringTokenizer(cacheSig,".");
    fillBytes(ap, (String)tokens.nextElement());
    fillBytes(ver, (String)tokens.nextElement());
    fillBytes(cacheId, (String)tokens.nextElement());
    state = Byte.decode("0x"+(String)tokens.nextElement()).byteValue();
    tokens = new StringTokenizer(group,".");
    ctx = Integer.decode("0x"+(String)tokens.nextElement()).intValue();
    id = Short.decode("0x"+(String)tokens.nextElement()).shortValue();
    res_type = Byte.decode("0x"+(String)tokens.nextElement()).byteValue();
    path = cachePath;
  }

  private void read() throws IOException
  {
    FileOutputStream fo = null;
    try
    {
      // These reads overwrite the request's signature fields, so the saved file is named from the
      // server's reply.
      in.readFully(ap);
      in.readFully(ver);
      in.readFully(cacheId);

      state = in.readByte();
      loc_type = in.readByte();
      ext = in.readByte();
      len = in.readInt();

      switch (loc_type)
      {
        case TResource.RES_LOC_CLI_URL:
        case TResource.RES_LOC_CLI_FI:
          byte[] buf = new byte[len];
          in.readFully(buf);
          data = new String(buf);
        break;

        case TResource.RES_LOC_DIRECT:
        case TResource.RES_LOC_SRV_URL:
        case TResource.RES_LOC_SRV_FI:
        case TResource.RES_LOC_DSGN:

          // The local file name joins the cache path with the 13 signature bytes in lower case;
          // each ext branch appends the same .dat suffix.
          data = path + (new String(ap) + new String(ver) + new String(cacheId)).toLowerCase();

          switch(ext)
          {
            case TResource.RES_EXT_JPG:data+=".dat";
            break;
            
            case TResource.RES_EXT_GIF:data+=".dat";
            break;
                      
            default:data += ".dat";
            break;
          }
          
          buf = new byte[2048];
          fo = new FileOutputStream(data);

          // Copies exactly len bytes in blocks of at most 2048, so a len of 5000 is read as 2048,
          // 2048 and 904.
          int remaining=len, blockLen=2048;
          while (remaining != 0)
          {
            blockLen = (remaining>=2048)?2048:remaining;
            in.readFully(buf, 0, blockLen);
            fo.write(buf, 0, blockLen);
            remaining -= blockLen;
          }
          fo.close();
        break;
                                              
        default:
          // Unknown location types still consume len bytes, so the stream stays aligned for the
          // next message.
          for (int i=len; i!=0; i--)
            in.readByte();
       break;       
      }
    }
    catch (Exception e)
    {
      // fo is closed before the rethrow, so a partly written cache file is not left open.
      System.err.println("TResource.read Error, e="+e);
      if (fo != null)
        fo.close();
      throw new IOException(e);
    }
  }

  public void start() throws IOException
  {
    write();
    read();
  }

  private void write() throws IOException
  {
    try
    {
      // The request layout is 3+2+8 signature bytes, then state, a 2-byte id, a 4-byte ctx,
      // res_type and three space fillers, 24 bytes in all.
      byte filler = ' ';
      out.write(ap);
      out.write(ver);
      out.write(cacheId);

      out.write(state);
      out.writeShort(id);
      out.writeInt(ctx);
      out.write(res_type);
      out.write(filler);
      out.write(filler);
      out.write(filler);
    }
    catch (Exception e)
    {
      System.err.println("TResource.write Error, e="+e);
      throw new IOException(e);
    }
  }
}
