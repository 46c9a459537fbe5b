/*
 * Exercises two security MBeans only through the JMX connection from TestServer. The first is text
 * encryption, checked by decrypting its result with ColumnEncryptor in this process. The second is
 * a boolean flag that is written and read back in both states.
 */
package com.pb.spectrum.platform.server.config.core.security;

import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.g1.cdq.util.security.ColumnEncryptor;

import javax.management.Attribute;
import javax.management.ObjectName;

import org.junit.Test;

public class SecuritySettingsTest {

    @Test
    public void encryptTextOverJmx() throws Exception {
        String encrypted = (String) jmx().invoke(manager("EncryptTextManager"), "encryptString",
                new Object[] {"s3cret"}, new String[] {String.class.getName()});
        // The result must differ from the input yet decrypt back to it, which ties the MBean's
        // encryption to ColumnEncryptor's decryption.
        assertNotEquals("s3cret", encrypted);
        assertEquals("s3cret", ColumnEncryptor.getInstance().decrypt(encrypted));
    }

    @Test
    public void hostNameVerificationFlagOverJmx() throws Exception {
        ObjectName verifier = manager("NoHostOpVerifierConfigurationManager");
        // Writing false and then true shows the attribute follows each write and is not fixed at a
        // default.
        jmx().setAttribute(verifier, new Attribute("NoHostOpVerifierConfiguration", false));
        assertEquals(false, jmx().getAttribute(verifier, "NoHostOpVerifierConfiguration"));
        jmx().setAttribute(verifier, new Attribute("NoHostOpVerifierConfiguration", true));
        assertEquals(true, jmx().getAttribute(verifier, "NoHostOpVerifierConfiguration"));
    }
}
