// Stand-in for the platform's ProductSecurityAccessDeniedException: a user lacks a permission on an
// entity.
package com.pb.spectrum.api.security;

public class ProductSecurityAccessDeniedException extends ProductSecurityException {

    private static final long serialVersionUID = 1L;

    public ProductSecurityAccessDeniedException(String user, String id, String type,
            ProductSecurityPermission permission) {
        super("User " + user + " lacks " + permission + " on " + type + " " + id);
    }
}
