/*
 * Adapts a Simple framework Request to the HttpRequest interface: the stream, URI, client address
 * and form come from the request, while the server address and port come from the
 * SimpleHttpResource.Server given at construction.
 */
package com.elvovex.lib.base.net.http.impl.simple;

import com.elvovex.lib.base.net.http.HttpRequest;
import com.elvovex.lib.base.type.map.StringMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.simpleframework.http.Request;

class SimpleHttpRequest implements HttpRequest
{

	private Request request;
	private SimpleHttpResource.Server server;
	
	public SimpleHttpRequest(Request request, SimpleHttpResource.Server server)
	{
		this.request = request;
		this.server = server;
	}

	//javadoc is inherited
	public InputStream getInputStream() throws IOException
	{
		return request.getInputStream();
	}

	//javadoc is inherited
	public String getServerAddress()
	{
		return server.address;
	}

	//javadoc is inherited
	public int getServerPort()
	{
		return server.port;
	}

	//javadoc is inherited
	public String getRequestURI()
	{
		return request.getAddress().toString();
	}

	//javadoc is inherited
	public String getClientIP()
	{
		return request.getClientAddress().getAddress().getHostAddress();
	}

	//javadoc is inherited
	public StringMap getParameters()
	{
		// Form entries are copied one by one into a new StringMap; if reading the form throws
		// IOException, null is returned rather than an empty map, so callers must check for null.
		try
		{
			StringMap map = new StringMap();
			Map<String,String> form = request.getForm();
			Iterator<Map.Entry<String,String>> i = form.entrySet().iterator();
			while (i.hasNext())
			{
				Map.Entry<String,String> entry = i.next();
				map.put(entry.getKey(), entry.getValue());
			}
			return map;
		}
		catch (IOException ex)
		{
			// the form could not be read
			return null;
		}
	}
	
}
