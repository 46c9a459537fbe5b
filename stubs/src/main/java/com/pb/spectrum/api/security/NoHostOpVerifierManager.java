// Stand-in for the platform's NoHostOpVerifierManager: whether SSL host names go unverified.
package com.pb.spectrum.api.security;

public interface NoHostOpVerifierManager {

    void setNoHostOpVerifierConfiguration(boolean noHostOpVerifier);

    boolean isNoHostOpVerifierConfiguration();
}
