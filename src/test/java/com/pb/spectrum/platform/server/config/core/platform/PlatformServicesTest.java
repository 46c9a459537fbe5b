/*
 * Checks several platform services inside the test server: field types, string conversion
 * settings, report template import, web view and CAR view resources, and platform information.
 * Each test mixes two kinds of access. It reads or writes through the MBean named by manager and
 * calls the implementation bean from bean directly, so a change made one way must show up the
 * other way. Steps that depend on background work, such as importing a dropped file or exposing a
 * service, are checked through eventually. All tests run against one server, so conversionSettings
 * sets DefaultAction back to FailDataflow at its end.
 */
package com.pb.spectrum.platform.server.config.core.platform;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.eventually;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowType;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;
import com.pb.spectrum.platform.server.config.api.service.ServiceNotFoundConfigurationException;
import com.pb.spectrum.platform.server.config.api.type.TypeConfiguration;
import com.pb.spectrum.platform.server.config.api.type.TypeConfigurationException;
import com.pb.spectrum.platform.server.config.api.webview.CarViewResource;
import com.pb.spectrum.platform.server.config.api.webview.ProductGroupView;
import com.pb.spectrum.platform.server.config.api.webview.WebViewRegistration;
import com.pb.spectrum.platform.server.config.core.convert.impl.ConversionConfigurationManagerImpl;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowExposureTest;
import com.pb.spectrum.platform.server.config.core.report.impl.ReportConfigurationManagerImpl;
import com.pb.spectrum.platform.server.config.core.type.impl.TypeConfigurationManagerImpl;
import com.pb.spectrum.platform.server.config.core.webview.impl.WebViewConfigurationManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.ObjectName;

import org.junit.Test;

/** Field types, conversions, report templates, web views and platform information. */
public class PlatformServicesTest {

    @Test
    public void fieldTypes() throws Exception {
        // The attribute comes back as a raw Collection, so each element is cast to
        // TypeConfiguration before its name is read.
        Collection<?> types = (Collection<?>) jmx().getAttribute(manager("TypeConfigurationManager"), "TypeConfigurations");
        assertTrue(types.stream().anyMatch(t -> ((TypeConfiguration) t).getName().equals("date")));
        TypeConfigurationManagerImpl typeManager = bean(TypeConfigurationManagerImpl.class);
        // Lookup works both ways: the LocalDate class maps to the name "date", and "date" maps
        // back to LocalDate.class.
        assertEquals("date", typeManager.getTypeName(LocalDate.class));
        assertEquals(LocalDate.class, typeManager.getTypeClass("date"));
        // The class is given by its full name as a string, so the manager must load it; once
        // registered, Duration maps to "interval".
        typeManager.register(new TypeConfiguration("interval", java.time.Duration.class.getName(), null));
        assertEquals("interval", typeManager.getTypeName(java.time.Duration.class));
        typeManager.unregister("interval");
        assertTrue(typeManager.getTypeConfigurations().stream().noneMatch(t -> t.getName().equals("interval")));
        // A type whose class is not found is refused and not listed.
        assertThrows(TypeConfigurationException.class, () -> typeManager.register(new TypeConfiguration("ghost", "no.such.Type", null)));
        assertTrue(typeManager.getTypeConfigurations().stream().noneMatch(t -> t.getName().equals("ghost")));
    }

    @Test
    public void conversionSettings() throws Exception {
        ObjectName conversions = manager("ConversionConfigurationManager");
        ConversionConfigurationManagerImpl manager = bean(ConversionConfigurationManagerImpl.class);
        // With the pattern dd/MM/yyyy, "05/03/2024" is read day first: day 05, month 03, year
        // 2024. That is 5 March 2024, not 3 May.
        jmx().setAttribute(conversions, new Attribute("DatePattern", "dd/MM/yyyy"));
        assertEquals("dd/MM/yyyy", jmx().getAttribute(conversions, "DatePattern"));
        assertEquals(LocalDate.of(2024, 3, 5), manager.convert("05/03/2024", LocalDate.class, Locale.ENGLISH, null));
        // With UseDefaultValue, a failed conversion returns the configured default instead of
        // failing. "abc" is not an integer, so convert returns 42 from DefaultIntegerValue, which
        // is written as the string "42".
        jmx().setAttribute(conversions, new Attribute("DefaultAction", "UseDefaultValue"));
        jmx().setAttribute(conversions, new Attribute("DefaultIntegerValue", "42"));
        assertEquals(42, manager.convert("abc", Integer.class, Locale.ENGLISH, null));
        assertTrue(manager.canConvert(String.class, Integer.class));
        // Ten minimum fraction digits is refused; any Exception type satisfies the assertion.
        assertThrows(Exception.class, () -> manager.setBigDecimalMinimumFractions(10));
        // Setting the action back makes later conversions fail again instead of quietly using
        // defaults on the shared server.
        jmx().setAttribute(conversions, new Attribute("DefaultAction", "FailDataflow"));
    }

    @Test
    public void reportTemplates() throws Exception {
        ObjectName reports = manager("ReportConfigurationManager");
        jmx();
        // The import directory comes from the config.import.dir system property. Files copied
        // there are picked up in the background, which is why the checks below use eventually.
        Path imports = Path.of(System.getProperty("config.import.dir"));
        try (var in = getClass().getResourceAsStream("/report/customer-summary.jrxml")) {
            Files.copy(in, imports.resolve("customer-summary.jrxml"));
        }
        // The imported template is listed under the id "Customer Summary", not under its file
        // name.
        assertTrue(eventually(() -> ((Collection<?>) jmx().invoke(reports, "listImportedReportTemplates", new Object[0], new String[0]))
                .stream().anyMatch(t -> ((ReportTemplateDefinition) t).getId().equals("Customer Summary"))));
        // "<jasperReport>" is an element that is never closed, so this import is expected to fail
        // and the file to end up under an error subdirectory.
        Files.writeString(imports.resolve("broken.jrxml"), "<jasperReport>");
        // The exists check runs first because Files.walk throws NoSuchFileException on a missing
        // directory. Walking the whole tree finds the file even if it sits in a nested folder.
        assertTrue(eventually(() -> new File(imports.toFile(), "error").exists()
                && Files.walk(imports.resolve("error")).anyMatch(p -> p.getFileName().toString().equals("broken.jrxml"))));
        // The template is removed through the MBean, and the removal is confirmed through the
        // bean's own listing.
        jmx().invoke(reports, "removeReportTemplate", new Object[] {"Customer Summary"}, new String[] {String.class.getName()});
        assertTrue(bean(ReportConfigurationManagerImpl.class).listImportedReportTemplates().stream()
                .noneMatch(t -> t.getId().equals("Customer Summary")));
        jmx().setAttribute(reports, new Attribute("DefaultOutputFormat", "pdf"));
        jmx().setAttribute(reports, new Attribute("ArchivePath", "reports/archive"));
        // ArchivePath is read back as the same relative string it was given.
        assertEquals("reports/archive", jmx().getAttribute(reports, "ArchivePath"));
    }

    @Test
    public void webViews() throws Exception {
        WebViewConfigurationManagerImpl views = bean(WebViewConfigurationManagerImpl.class);
        // Jackson builds the registration from JSON. It holds one view of type "geo" in each of
        // the resource connection and entity properties lists, for the product "Geocoding".
        views.registerWebView(new ObjectMapper().readValue("{\"name\":\"Geo Views\",\"productName\":\"Geocoding\","
                + "\"resourceConnectionViews\":[{\"type\":\"geo\"}],\"entityPropertiesViews\":[{\"type\":\"geo\"}]}",
                WebViewRegistration.class));
        assertFalse(((Collection<?>) jmx().getAttribute(manager("WebViewConfigurationManager"), "ProductViews")).isEmpty());
        // After unregistering by name, the Geocoding group can still be fetched, but both of its
        // view lists are empty.
        views.unregisterWebView("Geo Views");
        ProductGroupView geocoding = views.getProductGroupView("Geocoding");
        assertTrue(geocoding.getResourceConnectionViews().isEmpty() && geocoding.getEntityPropertiesViews().isEmpty());
        // Over JMX, the exception thrown for an unknown service arrives wrapped in an
        // MBeanException, so the test checks the cause.
        MBeanException missing = assertThrows(MBeanException.class, () -> jmx().invoke(manager("WebViewConfigurationManager"),
                "getServiceView", new Object[] {"No Such Service"}, new String[] {String.class.getName()}));
        assertTrue(missing.getCause() instanceof ServiceNotFoundConfigurationException);

        // A service view appears only for an exposed dataflow of type Service. Here the
        // DataflowExposureTest helpers build a subflow, mark it as a Service and expose it. The
        // view is then checked through eventually until it is non-null.
        DataflowExposureTest.registerStageTypes();
        DataflowVersionDefinition service = DataflowExposureTest.subflow("Lookup Service");
        service.setType(DataflowType.Service);
        assertTrue(DataflowExposureTest.addAndExpose(service).isSuccess());
        assertTrue(eventually(() -> views.getServiceView("Lookup Service") != null));

        // The third argument "car-1" is the location that unregisterCarViewResourcesByLocation
        // uses below.
        views.registerCarViewResources(Set.of(new CarViewResource("geo", "Geocoding", "car-1", "i18n/en.json", "{}")));
        assertEquals(1, views.listCarViewResources().stream().filter(r -> r.getProductGroup().equals("Geocoding")).count());
        // Removing by location drops the Geocoding resource and any translation URL that contains
        // "car-1".
        views.unregisterCarViewResourcesByLocation("car-1");
        assertTrue(views.listCarViewResources().stream().noneMatch(r -> r.getProductGroup().equals("Geocoding")));
        assertTrue(views.getProductGroupView("Geocoding").getTranslationUrls().stream().noneMatch(u -> u.contains("car-1")));
    }

    @Test
    public void platformInformation() throws Exception {
        ObjectName platform = manager("PlatformConfigurationManager");
        // Each platform attribute is only checked to be present or non-empty, not for its
        // contents.
        assertFalse(((List<?>) jmx().getAttribute(platform, "VersionGroups")).isEmpty());
        assertNotNull(jmx().getAttribute(platform, "ClusterInfo"));
        assertNotNull(jmx().getAttribute(platform, "PlatformGatewayConfiguration"));
        com.pb.spectrum.platform.server.config.core.platform.impl.PlatformConfigurationManagerImpl manager =
                bean(com.pb.spectrum.platform.server.config.core.platform.impl.PlatformConfigurationManagerImpl.class);
        assertNotNull(manager.getRuntimeHostname());
        // The runtime port must be a positive number.
        assertTrue(manager.getRuntimePort() > 0);
    }
}
