package com.pb.spectrum.platform.server.config.core.license.impl.key;

import com.pb.spectrum.platform.server.config.api.license.LicenseConfigurationException;
import com.pb.spectrum.platform.server.config.core.license.LicenseKeyConverter;
import com.pb.spectrum.platform.server.config.core.license.impl.LicenseKeyInstallException;
import com.pb.spectrum.platform.server.config.core.license.impl.marshall.LicenseKeyUnmarshaller;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads a licence key and accepts it only when the licence issuer signed it: the key carries an
 * enveloped XML signature over the whole document that verifies with the issuer's certificate.
 * Keys of an earlier format are then converted to the current one, by their version attribute.
 */
public class LicenseKeyLoader {

    private String issuerCertificate;

    private Map<String, LicenseKeyConverter> converters = new HashMap<>();

    /**
     * @param issuerCertificate file of the licence issuer's X.509 certificate; without it no key
     *        can be verified
     */
    public void setIssuerCertificate(String issuerCertificate) {
        this.issuerCertificate = issuerCertificate;
    }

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

    private void verify(Document document) throws LicenseKeyInstallException {
        NodeList signatures = document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (signatures.getLength() != 1) {
            throw new LicenseKeyInstallException("The license key is not signed by the license issuer and cannot be verified.");
        }
        if (issuerCertificate == null || issuerCertificate.isEmpty()) {
            throw new LicenseKeyInstallException("No license issuer certificate is configured; the license key cannot be verified.");
        }
        boolean valid;
        try {
            X509Certificate certificate;
            try (InputStream input = Files.newInputStream(Path.of(issuerCertificate))) {
                certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(input);
            }
            certificate.checkValidity();
            DOMValidateContext context = new DOMValidateContext(certificate.getPublicKey(), signatures.item(0));
            context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.TRUE);
            XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
            valid = signature.validate(context) && signature.getSignedInfo().getReferences().stream()
                    .anyMatch(reference -> "".equals(((Reference) reference).getURI()));
        } catch (Exception e) {
            throw new LicenseKeyInstallException("The license key signature cannot be verified.", e);
        }
        if (!valid) {
            throw new LicenseKeyInstallException("The license key was not signed by the license issuer.");
        }
    }
}
