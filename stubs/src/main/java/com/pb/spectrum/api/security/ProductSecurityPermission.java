// Stand-in for the platform's ProductSecurityPermission: the permissions a product grants on its
// secured entities, with their bit masks.
package com.pb.spectrum.api.security;

public enum ProductSecurityPermission {
    READ(1), WRITE(2), CREATE(4), DELETE(8), EXECUTE(32);

    private final int mask;

    ProductSecurityPermission(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    /** @return the bit mask of all the given permissions */
    public static int convert(ProductSecurityPermission... permissions) {
        int mask = 0;
        for (ProductSecurityPermission permission : permissions) {
            mask |= permission.mask;
        }
        return mask;
    }
}
