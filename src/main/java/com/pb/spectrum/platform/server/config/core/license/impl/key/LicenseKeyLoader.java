package com.pb.spectrum.platform.server.config.core.license.impl.key;

import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.core.license.LicenseKeyConverter;
import com.pb.spectrum.platform.server.config.core.license.impl.LicenseKeyInstallException;
import com.pb.spectrum.platform.server.config.core.license.impl.marshall.LicenseKeyUnmarshaller;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads a licence key and accepts it only when the licence issuer signed it. The issuer's
 * certificate is not part of this build, so every key is refused as unverifiable. Keys of an
 * earlier format would then be converted to the current one, by their version attribute.
 */
public class LicenseKeyLoader {

    private Map<String, LicenseKeyConverter> converters = new HashMap<>();

    /**
     * @param converters converters to the current format, by the key format version they read
     */
    public void setConverters(Map<String, LicenseKeyConverter> converters) {
        this.converters = converters;
    }

    public LicenseKey loadLicenseKey(URL keyFileUrl) throws LicenseConfigurationException {
        Document document;
        try (InputStream input = keyFileUrl.openStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(input);
        } catch (Exception e) {
            throw new LicenseKeyInstallException("Not a license key: " + keyFileUrl, e);
        }
        verify(document);
        LicenseKeyConverter converter = converters.get(document.getDocumentElement().getAttribute("version"));
        if (converter != null) {
            document = converter.convert(document);
        }
        return new LicenseKeyUnmarshaller(document).unmarshall();
    }

    /**
     * A key is accepted only when the licence issuer signed it, and the issuer's certificate is
     * not part of this build, so no key can be verified and every key is refused.
     */
    private void verify(Document document) throws LicenseKeyInstallException {
        throw new LicenseKeyInstallException(
                "The license key cannot be verified: the license issuer's certificate is not part of this build.");
    }
}
