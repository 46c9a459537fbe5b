// Stand-in for the platform's JobRuntimeProvider: answers questions about the jobs registered with
// the runtime. The runtime is not rebuilt: the jobs are those published through
// ProcessFlowRuntimePublisher, which extends this class, so one publisher object serves both roles.
package com.pb.spectrum.platform.server.runtime.api.job;

import com.g1.cdq.util.XMLUtil;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowStageDefinition;
import com.pb.spectrum.platform.server.config.api.dataflow.DataflowVersionDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;

public class JobRuntimeProvider {

    /** The jobs published to the runtime, by name. */
    protected final Map<String, DataflowVersionDefinition> jobs = new ConcurrentHashMap<>();

    /**
     * The file streams of the registered job: one for each of its stages whose settings name a file
     * ("filePath", read with its "protocol", "file" when none is given), under the stage's label (its
     * stage type name when it has none), ordered by that name. Stages of embedded dataflows are not
     * the job's own. Empty when no job of that name is registered.
     */
    public List<StageStreamLocation> getJobStreams(String jobName) {
        DataflowVersionDefinition job = jobName == null ? null : jobs.get(jobName);
        List<StageStreamLocation> streams = new ArrayList<>();
        if (job == null || job.getStages() == null) {
            return streams;
        }
        for (DataflowStageDefinition stage : job.getStages()) {
            String url = streamURL(stage.getSettings());
            if (url != null) {
                String label = stage.getLabel();
                streams.add(new StageStreamLocation(label != null && !label.isEmpty() ? label : stage.getStageName(), url));
            }
        }
        streams.sort(Comparator.comparing(StageStreamLocation::getStageName, Comparator.nullsFirst(Comparator.naturalOrder())));
        return streams;
    }

    /** The URL of the file the settings name; null when they name none or are no XML. */
    private static String streamURL(String settings) {
        if (settings == null || settings.isBlank()) {
            return null;
        }
        Document document;
        try {
            document = XMLUtil.createDocument(settings);
        } catch (Exception e) {
            return null;
        }
        String path = XMLUtil.getNodeValue(document.getDocumentElement(), "filePath");
        if (path == null || path.isBlank()) {
            return null;
        }
        path = path.trim();
        String protocol = XMLUtil.getNodeValue(document.getDocumentElement(), "protocol");
        protocol = protocol == null || protocol.isBlank() ? "file" : protocol.trim();
        if (protocol.equals("file")) {
            // A local path is taken from the working folder, as the runtime reads it.
            return new File(path).toURI().toString();
        }
        return protocol + ":" + (path.startsWith("/") ? path : "/" + path);
    }
}
