// Stand-in for the platform's RoleConstants: the names of the built-in roles.
package com.g1.dcg.server.security;

public interface RoleConstants {
}
