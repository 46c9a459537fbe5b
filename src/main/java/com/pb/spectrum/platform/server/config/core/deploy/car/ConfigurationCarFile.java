/*
 * Builds the deployable contents of a CAR, which is either an unpacked directory or a jar archive.
 * Entry paths are sorted into lists by processEntry, and the constructor then runs a fixed chain
 * of build steps over those lists and over fixed paths under the base URL. The steps fill the
 * lists and fields returned by the getters: stage metadata from component XML and from annotated
 * beans, activity metadata, dataflow and report templates, entity types, connection metadata and a
 * Spring bean context. Most steps log and skip a failing item, but schema, entity type and
 * connection metadata errors abort construction.
 */
package com.pb.spectrum.platform.server.config.core.deploy.car;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.cdq.util.XMLUtil;
import com.g1.dcg.activity.ActivityFactoryMetadata;
import com.g1.dcg.server.deploy.DeploymentException;
import com.g1.dcg.stage.annotations.DataflowStage;
import com.pb.spectrum.platform.server.common.CommonSystemUtils;
import com.pb.spectrum.platform.server.common.deploy.car.CarFile;
import com.pb.spectrum.platform.server.common.deploy.car.component.ComponentDeployment;
import com.pb.spectrum.platform.server.common.deploy.car.component.ComponentDeploymentBuilderFactory;
import com.pb.spectrum.platform.server.common.deploy.car.component.builder.Builder;
import com.pb.spectrum.platform.server.common.deploy.car.metadata.CarMetadata;
import com.pb.spectrum.platform.server.common.deploy.car.stage.DataSchema;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.deploy.car.stage.Version;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateDefinition;
import com.pb.spectrum.platform.server.common.reporting.ReportType;
import com.pb.spectrum.platform.server.config.api.connection.metadata.ResourceConnectionMetadata;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowTemplateSpecification;
import com.pb.spectrum.platform.server.config.api.metadata.entity.EntityType;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityInterface;
import com.pb.spectrum.platform.server.config.api.processflow.ActivityMetadata;
import com.pb.spectrum.platform.server.config.core.deploy.stage.StageMetadataFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ConfigurationCarFile extends CarFile {
    private static final Logger logger = LoggerFactory.getLogger(ConfigurationCarFile.class);

    /**
     * Prefixes built with File.separator, so on a Unix-like system entries are matched against
     * paths such as CAR-INF/components/.
     */
    private final static String ENTITY_TYPE_META_DIR = "CAR-INF" + File.separator + "entitytypes" + File.separator;
    private static final String COMPONENT_DIR = "CAR-INF" + File.separator + "components" + File.separator;
    private final static String TEMPLATES_DIR = "CAR-INF" + File.separator + "templates" + File.separator;
    private static final String DATAFLOW_EXTENSION = ".df";

    /**
     * Raw entry paths collected by processEntry; the build steps below turn each one into parsed
     * metadata in the typed lists that follow.
     */
    private List<String> reportTemplateEntries = new ArrayList<>();
    private List<String> dataflowTemplateEntries = new ArrayList<>();
    private List<String> componentEntries = new ArrayList<>();
    private List<EntityType> entityTypeDefinitions = new ArrayList<>();
    private List<StageMetadata> stageMetadatas = new ArrayList<>();
    private List<ActivityMetadata> activityMetadatas = new ArrayList<>();
    private List<DataflowTemplateSpecification> dataflowTemplates = new ArrayList<>();
    private List<ReportTemplateDefinition> reportTemplates = new ArrayList<>();
    /**
     * Stays null unless rcm.xml is found, and version and vendor stay unset when no manifest is
     * found.
     */
    private ResourceConnectionMetadata resourceConnectionMetadata;
    private Version version;
    /**
     * Holds bean definitions read from beanregistry.xml; it is not refreshed here, so only its
     * definitions and class loader are used.
     */
    private GenericApplicationContext runtimeContext;

    /**
     * @param carMetadata     metadata for this CAR
     * @param carURL          CAR file to deploy
     * @param carClassLoader  class loader for this car
     * @param jsonObjectMapper mapper used to read the JSON metadata
     * @throws DeploymentException exception wrapper
     */
    ConfigurationCarFile(CarMetadata carMetadata,
                  URL carURL,
                  ClassLoader carClassLoader,
                  ObjectMapper jsonObjectMapper) throws DeploymentException {
        // The fields below are assigned again after the super call, so the build steps read the
        // values passed to this constructor.
        super(carMetadata, carURL, carClassLoader, jsonObjectMapper);
        try {
            this.carMetaData = carMetadata;
            this.objectMapper = jsonObjectMapper;
            this.carClassLoader = carClassLoader;
            carFile = new File(carURL.getFile());
            // An unpacked CAR is read in place and its manifest is optional; a packed CAR is
            // opened as a jar to read the manifest.
            if (carFile.isDirectory()) {
                baseURL = carURL;
                final File manifestFile = new File(carFile, META_DIR + "MANIFEST.MF");
                if (manifestFile.exists()) {
                    try (InputStream inputStream = new FileInputStream(manifestFile)) {
                        manifest = new Manifest(inputStream);
                    }
                }
            }
            else {
                // Turns the CAR location into a jar URL so relative entries resolve inside the
                // archive; for a CAR at file:/x/a.car on a Unix-like system this gives
                // jar:file:/x/a.car!/.
                baseURL = new URL("jar", "", carURL + "!" + File.separator);
                try (JarFile jarFile = new JarFile(carFile)) {
                    manifest = jarFile.getManifest();
                }
            }
            if (manifest != null) {
                String versionString = manifest.getMainAttributes().getValue("Implementation-Version");
                // A manifest version equal to CommonSystemUtils.VERSION is shown as
                // CommonSystemUtils.DISPLAY_VERSION; a missing attribute becomes the version
                // "Unknown" and a missing vendor becomes "UNKNOWN".
                if (CommonSystemUtils.VERSION.equals(versionString)) {
                    versionString = CommonSystemUtils.DISPLAY_VERSION;
                }
                version = (versionString != null) ? new Version(versionString) : new Version("Unknown");

                String vendorString = manifest.getMainAttributes().getValue("Implementation-Vendor");
                vendor = (vendorString != null) ? vendorString : "UNKNOWN";
            }
            name = carMetaData.getName();
            logger.debug("CAR Name={} Version={}", name, version);

            // Order matters: buildSchema must run before both stage steps, which read carSchema,
            // and buildRuntimeContext must run before both annotation scans, which dereference
            // runtimeContext.
            buildEntryLists();
            buildSchema();
            buildRuntimeContext();
            buildComponentStageMetadatas();
            buildAnnotatedStageMetadatas();
            buildAnnotatedActivityMetadatas();
            buildDataflowTemplateList();
            buildEntityTypeDefinitions();
            buildConnectionMetadata();
            buildReportTemplateDefinitions();
        }
        catch (IOException | JAXBException e) {
            // Only I/O and JAXB errors reach here; the component, annotation, dataflow and report
            // steps catch their own exceptions, so a bad item in those steps is logged and skipped
            // rather than failing the CAR.
            throw new DeploymentException("Error creating CAR: " + carURL, e);
        }
    }

    /**
     * Get the entity type definitions
     *
     * @return list of meta data for all deployed entity types
     */
    List<EntityType> getEntityTypeDefinitions() {
        return entityTypeDefinitions;
    }

    /**
     * Get the meta data for the stages
     *
     * @return list of meta data for each stage
     */
    List<StageMetadata> getStageMetadatas() {
        return stageMetadatas;
    }


    /**
     * Get the activity metadatas
     * @return activity metadata list
     */
    List<ActivityMetadata> getActivityMetadatas() {
        return activityMetadatas;
    }

    /**
     * @return list of DataflowSpecification metadata for this CarFile
     */
    List<DataflowTemplateSpecification> getDataflowTemplates() { return dataflowTemplates; }

    /**
     * @return list of ReportTemplateDefinitions for this CarFile
     */
    List<ReportTemplateDefinition> getReportTemplates() { return reportTemplates; }

    /**
     * @return resource connection metadata
     */
    ResourceConnectionMetadata getResourceConnectionMetadata() {
        return resourceConnectionMetadata;
    }

    /**
     * Get the runtime context
     *
     * @return deployment application context
     */
    GenericApplicationContext getRuntimeContext() {
        return runtimeContext;
    }

    /**
     * This opens the car schema and creates the data schema
     * @throws IOException tables.xml could not be read
     */
    private void buildSchema() throws IOException {
        // carSchemaEntry is set by processEntry from an entry ending in tables.xml under the
        // report directory; with none, carSchema stays unset and stages get no schema.
        if (carSchemaEntry != null) {
            final URL url = new URL(baseURL, carSchemaEntry);
            carSchema = new DataSchema(url.openStream());
        }
    }

    /**
     * @throws IOException jar error
     */
    private void buildEntityTypeDefinitions() throws IOException {
        // The URL is converted to a local File, so the list is loaded only when that path exists
        // on disk; otherwise the empty list from the field initializer is kept.
        final URL entityTypesUrl = new URL(baseURL, ENTITY_TYPE_META_DIR + "entities.json");
        File fileEntityTypes = new File(entityTypesUrl.getFile());
        if (fileEntityTypes.exists()) {
            entityTypeDefinitions = objectMapper.readValue(fileEntityTypes, new TypeReference<List<EntityType>>() {
            });
        }
    }

    /**
     * Each component entry is parsed as XML and expanded by a builder into stage specifications,
     * and every specification's metadata is stamped with the CAR version and added to
     * stageMetadatas.
     */
    private void buildComponentStageMetadatas() {
        for (String path : componentEntries) {
            URL url = null;
            try {
                url = new URL(baseURL, path);
                Document document = getXMLDocument(url);
                Builder<ComponentDeployment> builder = ComponentDeploymentBuilderFactory.make(document, carMetaData);
                ComponentDeployment deployment = builder.build();

                deployment.getStageSpecifications().forEach(specification -> {
                    specification.getMetadata().setVersion(version);
                    StageMetadata stageMetadata = specification.getMetadata();
                    // A stage gets a schema only when the CAR has a schema and the specification
                    // names tables; the copy is named after the stage, so a stage named Foo gets
                    // FooSchema.
                    if (carSchema != null && specification.getTablenames() != null) {
                        DataSchema stageSchema = carSchema.newInstance(specification.getTablenames());
                        stageSchema.setName(specification.getMetadata().getName() + "Schema");
                        stageMetadata.setSchema(stageSchema);
                    }
                    stageMetadatas.add(specification.getMetadata());
                });
            }
            catch (Exception e) {
                // A failure skips the rest of this component only; stages already added from it
                // stay in the list and the loop moves to the next component.
                logger.error("Unable to deploy component: " + url, e);
            }
        }
    }

    /**
     * Finds beans whose class carries DataflowStage and lets StageMetadataFactory build
     * registration metadata from each class, using the CAR's product group and schema.
     */
    private void buildAnnotatedStageMetadatas() {
        try {
            // This assert is checked only when the JVM runs with assertions enabled.
            assert runtimeContext.getClassLoader() != null : "context classLoader cannot be null";
            // The scan returns a HashMap, so stages are added in no guaranteed order relative to
            // the bean file.
            Map<String, BeanDefinition> stageMap = findBeanDefinitionsWithAnnotations(runtimeContext, DataflowStage.class);
            for (Map.Entry<String, BeanDefinition> mapEntry : stageMap.entrySet()) {
                BeanDefinition stageDefinition = mapEntry.getValue();
                Class<?> stageClass = runtimeContext.getClassLoader().loadClass(stageDefinition.getBeanClassName());
                StageMetadataFactory stageMetadataFactory = new StageMetadataFactory("", carMetaData.getProductGroup(), carSchema, carMetaData);
                StageMetadata stageMetadata = stageMetadataFactory.createStageRegistration(stageClass);
                stageMetadatas.add(stageMetadata);
            }
        }
        catch (Exception e) {
            logger.error("Unable to deploy annotated stages", e);
        }
    }

    /**
     * Builds activity metadata from each bean whose class carries ActivityFactoryMetadata: the
     * bean name becomes the activity name, and the annotation's type and its dynamic input,
     * dynamic output, split, join and requireConfig flags are copied across.
     */
    private void buildAnnotatedActivityMetadatas() {
        try {
            assert runtimeContext.getClassLoader() != null : "context classLoader cannot be null";
            Map<String, BeanDefinition> activityMap = findBeanDefinitionsWithAnnotations(runtimeContext, ActivityFactoryMetadata.class);
            for (Map.Entry<String, BeanDefinition> mapEntry : activityMap.entrySet()) {
                BeanDefinition activityDefinition = mapEntry.getValue();
                Class<?> activityClass = runtimeContext.getClassLoader().loadClass(activityDefinition.getBeanClassName());
                ActivityFactoryMetadata activityFactoryMetadata = activityClass.getAnnotation(ActivityFactoryMetadata.class);
                ActivityMetadata metadata = new ActivityMetadata();
                metadata.setName(mapEntry.getKey());
                metadata.setType(activityFactoryMetadata.type());
                ActivityInterface activityInterface = new ActivityInterface();
                activityInterface.setDynamicInputs(activityFactoryMetadata.dynamicInput());
                activityInterface.setDynamicOutputs(activityFactoryMetadata.dynamicOutput());
                activityInterface.setSplitCapable(activityFactoryMetadata.split());
                activityInterface.setJoinCapable(activityFactoryMetadata.join());
                activityInterface.setRequireConfig(activityFactoryMetadata.requireConfig());
                metadata.setActivityInterface(activityInterface);
                activityMetadatas.add(metadata);
            }
        }
        catch (Exception e) {
            logger.error("Unable to deploy annotated stages", e);
        }
    }

    /**
     * Reads each .df entry fully as UTF-8 text and wraps it in a template stamped with this CAR's
     * vendor and version.
     */
    private void buildDataflowTemplateList() {
        for (String path : dataflowTemplateEntries) {
            InputStream input = null;
            try {
                final URL url = new URL(baseURL, path);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The file is opened from the URL's path, so this reads from disk rather than
                // through the jar URL.
                input = new FileInputStream(url.getFile());
                IOUtils.copy(input, baos);
                final String xml = new String(baos.toByteArray(), "UTF-8");
                DataflowTemplateSpecification dataflowTemplate = new DataflowTemplateSpecification(xml);
                dataflowTemplate.setVendor(this.vendor);
                dataflowTemplate.setVersion(version.getVersion());
                this.dataflowTemplates.add(dataflowTemplate);
            }
            catch (Exception e) {
                // A bad template is logged and skipped; the finally block closes the stream
                // whether or not reading succeeded.
                logger.error("Error reading dataflow file", e);
            }
            finally {
                IOUtils.closeQuietly(input);
            }
        }
    }

    /**
     * rcm.xml is unmarshalled with JAXB when it exists as a local file; unlike most steps, its
     * errors propagate and the constructor wraps them in a DeploymentException.
     */
    private void buildConnectionMetadata() throws MalformedURLException, JAXBException {
        final URL connectionMetadataUrl = new URL(baseURL, CONNECTION_META_DIR + "rcm.xml");
        final File connectionMetadataFile = new File(connectionMetadataUrl.getFile());
        if (connectionMetadataFile.exists()) {
            JAXBContext ctx = JAXBContext.newInstance(ResourceConnectionMetadata.class);
            Unmarshaller unmarshaller = ctx.createUnmarshaller();
            resourceConnectionMetadata = (ResourceConnectionMetadata) unmarshaller.unmarshal(connectionMetadataFile);
        }
    }

    /**
     * Each .jrxml entry is read through its URL, so this works for both directory and jar CARs,
     * and its bytes are stored unparsed as a template of type Deployed.
     */
    private void buildReportTemplateDefinitions() {
        for (String path : reportTemplateEntries) {
            try {
                URL url = new URL(baseURL, path);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                try (InputStream input = url.openStream()) {
                    IOUtils.copy(input, output);
                }
                ReportTemplateDefinition rptSpec = new ReportTemplateDefinition();
                rptSpec.setTemplate(output.toByteArray());
                rptSpec.setType(ReportType.Deployed);
                this.reportTemplates.add(rptSpec);
            }
            catch (Exception e) {
                logger.error("Error reading report template file", e);
            }
        }

    }

    private void buildRuntimeContext() {
        // listFiles returns null when META-INF/deploy is missing, which leaves an empty context
        // with no bean definitions.
        File dir = new File(baseURL.getFile(), "META-INF/deploy");
        // The pattern has no wildcards, so it matches only a file named exactly beanregistry.xml,
        // giving at most one file.
        FileFilter fileFilter = new WildcardFileFilter("beanregistry.xml");
        File[] files = dir.listFiles(fileFilter);

        GenericApplicationContext applicationContext = new GenericApplicationContext();
        if (files != null) {
            for (File file : files) {
                if (file.exists()) {
                    XmlBeanDefinitionReader beanReader = new XmlBeanDefinitionReader(applicationContext);
                    // XML validation is turned off, so definitions load without schema or DTD
                    // checks.
                    beanReader.setValidationMode(XmlBeanDefinitionReader.VALIDATION_NONE);
                    beanReader.loadBeanDefinitions("file:" + file.getAbsolutePath());
                }
            }
        }
        runtimeContext = applicationContext;
    }

    @Override
    protected void processEntry(String entry) {
        if (entry.startsWith(COMPONENT_DIR)) {
            componentEntries.add(entry);
        }
        else if (entry.startsWith(REPORT_DIR)) {
            if (entry.endsWith(".jrxml")) {
                reportTemplateEntries.add(entry);
            }
            else if (entry.endsWith("tables.xml")) {
                // A later tables.xml entry overwrites an earlier one, so only the last one seen is
                // used as the schema.
                carSchemaEntry = entry;
            }
        }
        else if (entry.startsWith(TEMPLATES_DIR) && entry.endsWith(DATAFLOW_EXTENSION)) {
            dataflowTemplateEntries.add(entry);
        }
    }


    /**
     * Loads every bean class through the context's class loader and keeps the definitions whose
     * class has the given annotation, keyed by bean name.
     */
    private Map<String, BeanDefinition> findBeanDefinitionsWithAnnotations(GenericApplicationContext context, Class<?> annotation) throws ClassNotFoundException {
        assert context.getClassLoader() != null : "classLoader cannot be null";
        Map<String, BeanDefinition> beans = new HashMap<>();
        for (String beanName : context.getBeanDefinitionNames()) {
            BeanDefinition definition = context.getBeanDefinition(beanName);
            // A bean whose class cannot be loaded throws out of the whole scan, so the caller gets
            // no map and adds nothing from this scan.
            Class beanClass = context.getClassLoader().loadClass(definition.getBeanClassName());
            if (beanClass.getAnnotation(annotation) != null) {
                beans.put(beanName, definition);
            }
        }
        return beans;
    }

    private Document getXMLDocument(URL url) throws IOException, SAXException, ParserConfigurationException {
        // Opens the URL's path as a local file and closes it once XMLUtil has built the DOM.
        try (InputStream input = new FileInputStream(url.getFile())) {
            return XMLUtil.createDocument(input);
        }
    }

}
