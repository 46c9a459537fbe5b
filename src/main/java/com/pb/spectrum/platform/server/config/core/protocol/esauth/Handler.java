package com.pb.spectrum.platform.server.config.core.protocol.esauth;

import com.pb.spectrum.api.protocolhandler.StreamProtocolHandler;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handles URLs with protocol <code>esauth</code>, a protocol for getting resources with an authorization header.
 * The URL format is
 * 
 * <pre>
 * <code>
 * esauth://host[:port]/<protocol>/<authString>/<url path>
 * </code>
 * </pre>
 * 
 * where authString is sent as the value of the <code>Authorization</code> request property.
 */
@StreamProtocolHandler(protocol = "esauth")
public class Handler extends URLStreamHandler
{
    static final String PROTOCOL = "esauth";

    /**
     * Overridden to get the relevant pieces of the incoming URL and generate a URLConnection from them, then call
     * the setRequestProperty() method with the authentication string to add the authorization property to the
     * connection.
     */
    @Override
    protected URLConnection openConnection(URL url) throws IOException
    {
        String s = url.getFile();
        // getFile() returns the path plus any query, with a leading slash; that slash is dropped
        // so the protocol segment starts at index 0.
        s = (s.length() > 0 && s.charAt(0) == '/') ? s.substring(1) : s;
        int len = getIndexOf(s, '/', "protocol", "auth");
        String protocol = s.substring(0, len);
        s = s.substring(len + 1);
        // The second segment is the raw Authorization value; in the example above, auth is "abc".
        len = getIndexOf(s, '/', "auth", "path");
        String auth = s.substring(0, len);
        // substring(len) keeps the slash at len, so path stays absolute: "/data/x.xml" in the
        // example.
        String path = s.substring(len);
        // Host and port are reused unchanged; a port of -1 (none given) leaves the target
        // protocol's default port in effect.
        URL newUrl = new URL(protocol, url.getHost(), url.getPort(), path);
        URLConnection connection = newUrl.openConnection();
        // An empty auth segment, as in "http//data", sends no Authorization header.
        if (auth.length() > 0)
        {
            connection.setRequestProperty("Authorization", auth);
        }
        return connection;
    }

    /**
     * Helper method to ensure that we correctly parse the incoming URL.
     * 
     * @param s the URL.
     * @param c the separator between URL pieces
     * @param prevString the previous URL piece (the one that should directly precede the first one we are looking for)
     * @param nextString the next URL piece (the one that should directly follow our piece)
     * @return the index in the URL string where this piece is found
     * @throws IOException if the separator is missing or the remaining part of the URL is missing.
     */
    private static int getIndexOf(String s, char c, String prevString, String nextString) throws IOException
    {
        int retVal = s.indexOf(c);
        if (retVal == -1)
        {
            throw new IOException("URL is missing " + prevString + " component");
        }
        if (s.length() < retVal + 1)
        {
            throw new IOException("URL is missing " + nextString + " component");
        }
        return retVal;
    }
}
