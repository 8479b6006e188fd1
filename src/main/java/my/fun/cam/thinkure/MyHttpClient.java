package my.fun.cam.thinkure;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HTTP client of the user-system and doorbell clients; MyExecute sends one request.
 */
public class MyHttpClient extends DefaultHttpClient
{
	/**
	 * The connection manager passed in decides the schemes and pooling.
	 */
	public MyHttpClient(ClientConnectionManager conman)
	{
		super(conman);
	}

	/**
	 * A plain pass-through to execute. The caller owns the response and must consume it.
	 */
	public HttpResponse MyExecute(HttpUriRequest request) throws IOException
	{
		return execute(request);
	}
}
