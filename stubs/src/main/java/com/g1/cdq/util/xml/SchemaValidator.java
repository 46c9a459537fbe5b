// Stand-in for the platform's SchemaValidator: checks XML text against an XML schema found on the
// class path, failing on the first error.
package com.g1.cdq.util.xml;

import java.io.FileNotFoundException;
import java.io.StringReader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

public class SchemaValidator {

    public SchemaValidator() throws Exception {
    }

    /**
     * @param schemaPath a class-path resource name, such as "a/b/c.xsd"
     * @throws Exception when the schema cannot be found or read, or the document is not valid
     */
    public void validate(String xml, String schemaPath) throws Exception {
        URL url = SchemaValidator.class.getClassLoader().getResource(schemaPath);
        if (url == null) {
            throw new FileNotFoundException("Schema not found on the class path: " + schemaPath);
        }
        SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        Validator validator = factory.newSchema(url).newValidator();
        validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        validator.validate(new StreamSource(new StringReader(xml)));
    }
}
