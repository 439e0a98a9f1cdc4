package ao.unitel.android.musica.utils;

import ao.unitel.android.musica.config.constants.ServerConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * NetworkUtils is a helper class for the requests to the feed services
 */
public class NetworkUtils
{
	/**
	 * JVM system property naming another server (scheme, host and port, e.g.
	 * http://127.0.0.1:8080) that receives every request in place of the one in the URL; path and
	 * query are kept. Unset, the URL is used as it is.
	 */
	public static final String SERVER_PROPERTY = "musica.server";

	/**
	 * Does an HTTP GET and returns the body as text. Any answer other than 200, or any network
	 * failure, throws.
	 */
	public static String makeGetRequest(String url) throws IOException
	{
		URL target = new URL(url);
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && server.length() > 0)
		{
			target = new URL(server + target.getFile());
		}

		HttpURLConnection connection = (HttpURLConnection) target.openConnection();
		connection.setConnectTimeout(ServerConstants.SERVER_TIMEOUT);
		connection.setReadTimeout(ServerConstants.SERVER_TIMEOUT);
		try
		{
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + target);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;)
			{
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		}
		finally
		{
			connection.disconnect();
		}
	}
}
