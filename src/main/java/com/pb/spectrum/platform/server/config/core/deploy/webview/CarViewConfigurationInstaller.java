/*
 * Registers the web view content of a configuration CAR deployment: an optional webview.json
 * registration, and each file under the deployment's CAR-INF/views directory as a view resource.
 * install acts only when that directory exists. It parses webview.json with the injected
 * ObjectMapper and names the registration after the deployment. It then walks the directory tree
 * recursively, reading each file into a CarViewResource keyed by its path relative to the views
 * directory. Both results go to the web view configuration manager, and I/O failures are logged
 * instead of being propagated.
 */
package com.pb.spectrum.platform.server.config.core.deploy.webview;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.dcg.server.deploy.Installer;
import com.pb.spectrum.platform.server.config.api.webview.CarViewResource;
import com.pb.spectrum.platform.server.config.api.webview.WebViewRegistration;
import com.pb.spectrum.platform.server.config.core.deploy.car.ConfigurationCarDeployment;
import com.pb.spectrum.platform.server.config.core.webview.WebViewConfigurationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarViewConfigurationInstaller implements Installer {
   private static final Logger logger = LoggerFactory.getLogger(CarViewConfigurationInstaller.class);
   private static final String WEBVIEW_JSON = "webview.json";
   private static final String LOCAL_SERVER_NAME = "localhost";

   private WebViewConfigurationManager webViewConfigurationManager;

   private ObjectMapper objectMapper;

   public void setWebViewConfigurationManager(WebViewConfigurationManager webViewConfigurationManager) {
      this.webViewConfigurationManager = webViewConfigurationManager;
   }

   public void setObjectMapper(ObjectMapper objectMapper) {
      this.objectMapper = objectMapper;
   }

   public boolean accepts(Object object) {
      return object instanceof ConfigurationCarDeployment;
   }

   @Override
   public void install(Object deployment) {

      try {
         // Precondition: deployment is a ConfigurationCarDeployment, as checked by accepts. Any
         // other type throws ClassCastException here, which the IOException handler below does not
         // catch.
         ConfigurationCarDeployment carDeployment = (ConfigurationCarDeployment) deployment;

         if (containsViewInfo(carDeployment.getUrl())) {
            WebViewRegistration webViewRegistration = loadWebView(carDeployment.getName(), carDeployment.getUrl());
            // A views directory without webview.json still has its resources registered below;
            // only the registration step is skipped.
            if (webViewRegistration != null) {
               webViewConfigurationManager.registerWebView(webViewRegistration);
            }

            Set<CarViewResource> viewResources = loadCarViewResources(carDeployment.getProductGroup(),
                  carDeployment.getName(), carDeployment.getUrl());
            webViewConfigurationManager.registerCarViewResources(viewResources);
         }
      } catch (IOException ioe) {
         logger.error("Unable to deploy car view: " + ((ConfigurationCarDeployment) deployment).getName(), ioe);
      }
   }

   @Override
   public void uninstall(Object deployment) {
   }

   /**
    * Canonicalizes the deployment path and adds a trailing slash so that appending
    * "CAR-INF/views/" forms a child path; for example, "/opt/cars/sales" becomes
    * "/opt/cars/sales/CAR-INF/views/".
    */
   private boolean containsViewInfo(URL url) throws IOException {
      File carFileViewDirectory = new File(url.getFile());
      String carFileViewPath = carFileViewDirectory.getCanonicalPath();

      if (!carFileViewPath.endsWith("/")) {
         carFileViewPath += "/";
      }

      File carFileViews = new File(carFileViewPath + "CAR-INF/views/");
      return carFileViews.exists();
   }

   private WebViewRegistration loadWebView(String product, URL url) throws IOException {
      // This appends directly to url.getFile(), so the URL's file part must already end with a
      // separator.
      File webViewFile = new File(url.getFile() + "CAR-INF/views/" + WEBVIEW_JSON);

      if (!webViewFile.exists()) {
         return null;
      }

      try (InputStream metadataStream = new FileInputStream(webViewFile)) {
         WebViewRegistration webViewRegistration = objectMapper.readValue(metadataStream, WebViewRegistration.class);
         webViewRegistration.setName(product);
         return webViewRegistration;
      }
   }

   private Set<CarViewResource> loadCarViewResources(String productGroup, String product, URL url)
         throws IOException {
      File webViewDirectory = new File(url.getFile() + "CAR-INF/views/");

      if (!webViewDirectory.exists()) {
         return null;
      }

      //Set resource family to "Other Services" when it is null
      productGroup = productGroup != null ? productGroup : "Other Services";

      // The views directory is passed as both root and starting directory, so relative paths begin
      // at it.
      return loadFiles(productGroup, product, webViewDirectory, webViewDirectory);
   }

   /**
    * @param root root directory from which we will compute the relative path of each file
    * @param dir  directory to walk through for files
    * @return all files in the direct of dir and all files below
    */
   private Set<CarViewResource> loadFiles(String productGroup, String product, File root, File dir) throws IOException {
      assert dir != null : "dir cannot be null";
      final Set<CarViewResource> resources = new HashSet<>();

      // listFiles returns null when dir is not a directory or an I/O error occurs; that case gives
      // an empty set instead of a failure.
      File[] files = dir.listFiles();
      if (files == null) {
         return Collections.emptySet();
      }

      // add all files and recurse into subdirs
      for (File file : files) {
         // Each path is made relative by cutting off the root's canonical prefix and turning
         // backslashes into forward slashes. For example, root "/opt/cars/sales/CAR-INF/views" and
         // file ".../views/js/app.js" give "/js/app.js".
         if (!file.isDirectory()) {
            // akin to Unix /path/to/file
            String path = file.getCanonicalPath().substring(root.getCanonicalPath().length()).replace('\\', '/');

            String contents = readResource(file);
            CarViewResource resource = new CarViewResource(product,productGroup,LOCAL_SERVER_NAME,path,contents);

            logger.debug("Adding resource: {}", resource);
            resources.add(resource);
         } else {
            // Subdirectories recurse with the same root, so nested files keep their full path
            // relative to the views directory.
            resources.addAll(loadFiles(productGroup, product, root, file));
         }
      }
      return resources;
   }

   /**
    * JSON files are decoded explicitly as UTF-8; all other files go through FileReader and so use
    * the platform default charset.
    */
   private String readResource(final File file) throws IOException {
      final String JSON_EXTENSION = ".json";
      final String UTF_8 = "UTF-8";

      Reader reader = null;

      try {
         if (file.getName().toLowerCase().endsWith(JSON_EXTENSION)) {
            reader = new InputStreamReader(new FileInputStream(file), UTF_8);
         } else {
            reader = new FileReader(file);
         }

         final Writer writer = new StringWriter();
         IOUtils.copy(reader, writer);

         return writer.toString();
      } finally {
         // closeQuietly ignores a null reader, which covers a failure while opening, and swallows
         // close errors so they do not hide a read exception.
         IOUtils.closeQuietly(reader);
      }
   }
}
