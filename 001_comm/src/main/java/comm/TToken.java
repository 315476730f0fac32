/*
 * Exchanges one MToken. When no token is set, start reads one from the stream. When a token was
 * built from group, start and max values or supplied through setToken, start writes it instead.
 */
package comm;

import comm.msg.MToken;

import java.io.IOException;

public class TToken extends Transaction
{
	public static final String what_str = "@(#)Appx $Header: /src/cvs/appx/Joe/comm/TToken.java,v 1.1.2.1 2001/11/26 15:33:08 builder Exp $";
	public static final byte type = 'O';
	
  private MToken token;

	public MToken getToken() { return token; }

  public TToken (int group, int start, int max)
  {
  	this();
  	token = new MToken((short)group, start, max);
  }

  public void setToken(MToken newToken)
  {
  	token = newToken;
  }
    
  public void start() throws IOException
  {
		if (token == null)
		{
	  	  token = new MToken();
	  	  token.read(in);
		}
		else
	  	  token.write(out);
  }

  public TToken()
  {
  }
}
