package com.pb.spectrum.platform.server.config.api.connection.jdbc;

import com.pb.spectrum.platform.server.config.api.connection.PropertyMetadata;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriverParameter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The properties a JDBC connection is set up with. A driver with a connection URL template offers
 * one property per token of the template, written ${name} (for example
 * "jdbc:example://${host}:${port}/${database}"), then the user name and the password; a driver
 * without one offers the URL, the user name and the password. The password is masked. The URL,
 * user name and password instances are shared, so they are not to be changed.
 */
public enum JdbcProperties {

    /**
     * The single instance, which carries the property fields, so they are reached as
     * CONNECTION.URL and the like.
     */
    CONNECTION;

    private static final String STRING_TYPE = "java.lang.String";
    /**
     * Captures what lies between ${ and the next }, so an unclosed ${ is not a token.
     */
    private static final Pattern TOKEN = Pattern.compile("\\$\\{([^}]+)\\}");

    /** The whole connection URL, for a driver without a template. */
    public final PropertyMetadata URL = new PropertyMetadata("url", STRING_TYPE, null, "The JDBC connection URL");

    public final PropertyMetadata USERNAME = new PropertyMetadata("user", STRING_TYPE, null, "The user name");

    public final PropertyMetadata PASSWORD = new PropertyMetadata("password", STRING_TYPE, null, "The password", true);

    /**
     * One property per distinct token of the template, in the order the tokens first appear, then
     * the user name and the password unless a token already has their name; a token named like
     * the password is masked. A null or blank template gives the user name and the password alone.
     */
    public List<PropertyMetadata> getPropertiesMetadata(String connectionStringTemplate) {
        // Keeps first-seen order and drops repeats: "${host}/${host}" gives one host property.
        Set<String> tokens = new LinkedHashSet<>();
        if (connectionStringTemplate != null) {
            Matcher matcher = TOKEN.matcher(connectionStringTemplate);
            while (matcher.find()) {
                // Spaces around the name are dropped, so ${ host } and ${host} are the same token,
                // and an all-blank token is skipped.
                String token = matcher.group(1).trim();
                if (!token.isEmpty()) {
                    tokens.add(token);
                }
            }
        }
        List<PropertyMetadata> properties = new ArrayList<>();
        for (String token : tokens) {
            // Tokens named user or password reuse the shared instances, so a password token stays
            // masked.
            if (token.equals(USERNAME.getName())) {
                properties.add(USERNAME);
            } else if (token.equals(PASSWORD.getName())) {
                properties.add(PASSWORD);
            } else {
                properties.add(new PropertyMetadata(token, STRING_TYPE, null, "The " + token + " of the connection URL"));
            }
        }
        if (!tokens.contains(USERNAME.getName())) {
            properties.add(USERNAME);
        }
        if (!tokens.contains(PASSWORD.getName())) {
            properties.add(PASSWORD);
        }
        return properties;
    }

    /** The property a driver parameter is set with, named after the parameter. */
    public PropertyMetadata getPropertyMetadata(DataSourceDriverParameter parameter) {
        // Named after the parameter's name; its token appears only in the description.
        return new PropertyMetadata(parameter.getName(), STRING_TYPE, null,
                "The driver parameter " + parameter.getToken());
    }
}
