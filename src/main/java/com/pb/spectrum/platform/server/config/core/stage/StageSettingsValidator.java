package com.pb.spectrum.platform.server.config.core.stage;

import com.g1.dcg.server.classloader.ClassLoaderManager;
import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.ValidationResults;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.reflect.ConstructorUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class used to validate stage configuration.
 */
public class StageSettingsValidator {

    private static final Log log = LogFactory.getLog( StageSettingsValidator.class );
    
    private ClassLoaderManager classLoaderManager;
    
    public void setClassLoaderManager(ClassLoaderManager classLoaderManager) {
        this.classLoaderManager = classLoaderManager;
    }
    
    /**
     * Validate the stage settings and return the validation results.
     * 
     * @param stageMetadata
     * @param stageName
     * @param configName
     * @param settingsString
     * @param remote
     * @return the validation results
     */
    public ValidationResults validateStageSettings(StageMetadata stageMetadata, String stageName, String configName, String settingsString, boolean remote) {
        ValidationResults results = new ValidationResults();

        // Errors are collected in the results rather than thrown, so this method never throws for
        // bad settings.
        if (stageMetadata == null) {
            results.addError("Stage " + stageName + " not found");
        } else if (!remote) {
            try {
                // Validation also runs when settings are empty if the stage has no settings class,
                // since there is nothing to configure.
                if ((settingsString != null && settingsString.length() != 0) || (stageMetadata.getSettingsClassname() == null)) {
                    results.mergeResults(validateStageSettings(stageMetadata, settingsString, remote));
                } else {
                    results.addError("Stage " + configName + " has not been configured.");
                }
            } catch (Exception e) {
                results.addError(e.getMessage() + " {" + configName + "}");
            }
        }

        return results;
    }
    
    /**
     * Validate the stage settings and return the validation results.
     * 
     * @param stageMetadata
     * @param settingsString
     * @param remote
     * @return the validation results
     */
    private ValidationResults validateStageSettings(StageMetadata stageMetadata, String settingsString, boolean remote) {
        ValidationResults results = new ValidationResults();
        if( !remote ) {
            // The caller's context class loader is saved so the finally block can restore it after
            // switching to the CAR loader.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            try {
                // A whitespace-only string, or a stage without a settings class, skips validation and
                // yields empty results. The public overload has already rejected an empty string when
                // a settings class exists.
                if (settingsString != null && settingsString.trim().length() > 0 && stageMetadata.getSettingsClassname() != null) {
                    ClassLoader carClassLoader = classLoaderManager.getNamedClassLoader( stageMetadata.getCarName() );
                    // The settings class must be loaded through the stage's own CAR class loader,
                    // because ClassUtils.getClass resolves names through the thread context
                    // loader.
                    Thread.currentThread().setContextClassLoader(carClassLoader);
                    Settings settings = getSettings(stageMetadata.getSettingsClassname());
                    ValidationResults initResults = settings.initialize(settingsString);
                    results.mergeResults(initResults);
                }
            } catch( Exception e ) {
                handleException(results, e);
            } finally { 
                Thread.currentThread().setContextClassLoader(cl);
            }
        } 
        return results;
    }

    /**
     * Handle an exception by updating the provided {@link ValidationResults} object.
     * 
     * @param results
     * @param e
     */
    private void handleException(ValidationResults results, Exception e) {
        if (log.isDebugEnabled()) {
            log.debug("Error creating settings", e);
        }
        results.addError(e.toString());
    }
    
    /**
     * Return an instance of the {@link Settings Settings} object.
     * 
     * @param settingsClassname
     * @return a new settings instance
     * @throws ReflectiveOperationException
     */
    private Settings getSettings(String settingsClassname) throws ReflectiveOperationException {
        @SuppressWarnings("unchecked")
        Class<? extends Settings>  settingsClass = (Class<? extends Settings> ) ClassUtils.getClass(settingsClassname);
        // Requires a public no-argument constructor; if it is missing, a
        // ReflectiveOperationException becomes an error entry in the results.
        return ConstructorUtils.invokeConstructor(settingsClass);
    }
}
