/*
 * Tests process flow configuration against the server. Most tests first expose a job dataflow,
 * whose name then serves as an activity of JOB_TYPE. They then build a flow of two activities, the
 * job run and a success activity, joined by one transition. The tests cover XML export and
 * re-import with and without replacing, check-out and update limited to the signed-in user,
 * validation messages, exposure, and version history. They also check what happens to a flow when
 * the job's stage or the job's exposure is removed, and job settings over JMX. Spring Security's
 * context holds the current user, so the After method clears it. Each test uses its own job and
 * flow names, since all of them share one server.
 */
package com.pb.spectrum.platform.server.config.core.processflow;

import static com.pb.spectrum.platform.server.config.core.TestServer.bean;
import static com.pb.spectrum.platform.server.config.core.TestServer.eventually;
import static com.pb.spectrum.platform.server.config.core.TestServer.jmx;
import static com.pb.spectrum.platform.server.config.core.TestServer.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.platform.server.common.validation.ValidationError;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowActivityDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowConfigurationException;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowTransitionDefinition;
import com.pb.spectrum.platform.server.config.api.processflow.ProcessFlowVersionDefinition;
import com.pb.spectrum.platform.server.config.core.account.AccountConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowConfigurationManager;
import com.pb.spectrum.platform.server.config.core.dataflow.DataflowExposureTest;
import com.pb.spectrum.platform.server.config.core.job.JobConfigurationManager;
import com.pb.spectrum.platform.server.config.core.processflow.impl.ProcessFlowConfigurationManagerImpl;
import com.pb.spectrum.platform.server.config.core.remote.RemoteServerConfigurationManager;
import com.pb.spectrum.platform.server.config.core.stage.StageConfigurationManager;
import com.pb.spectrum.platform.server.config.core.versioning.VersionConfigurationManager;
import com.pb.spectrum.platform.server.config.core.versioning.VersionHistory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.MBeanParameterInfo;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

public class ProcessFlowConfigurationManagerImplTest {

    /**
     * This is the activity type of a run of an exposed job. Flows use it, and getActivity takes it
     * next to the job name.
     */
    static final String JOB_TYPE = "com.g1.dcg.server.processflow.activities.job.JobActivity";

    @After
    public void logout() {
        // Clears the user set in checkOutUpdateCheckInAndDelete, so no later test runs as that
        // user.
        SecurityContextHolder.clearContext();
    }

    /**
     * The label starts out equal to the name; the id is kept separate, such as "Run" against a job
     * name.
     */
    private static ProcessFlowActivityDefinition activity(String id, String name, String type) {
        ProcessFlowActivityDefinition activity = new ProcessFlowActivityDefinition();
        activity.setActivityId(id);
        activity.setActivityName(name);
        activity.setType(type);
        activity.setLabel(name);
        return activity;
    }

    /** An exposed job dataflow of that name, whose activity type the flows here run. */
    static void exposeJob(String name) throws Exception {
        // Stage types are registered before the job is built, since the job refers to the "passer"
        // stage.
        DataflowExposureTest.registerStageTypes();
        assertTrue(DataflowExposureTest.addAndExpose(DataflowExposureTest.job(name, "passer")).isSuccess());
    }

    /** Runs the job, then succeeds. */
    static ProcessFlowVersionDefinition flow(String name, String job) {
        // The job name goes in as the activity name; validation and import compare that name with
        // the activities that are available.
        ProcessFlowVersionDefinition flow = new ProcessFlowVersionDefinition();
        flow.setName(name);
        ProcessFlowActivityDefinition run = activity("Run", job, JOB_TYPE);
        ProcessFlowActivityDefinition success = activity("Done", "success", "success");
        ProcessFlowTransitionDefinition transition = new ProcessFlowTransitionDefinition();
        transition.setTransitionId("t1");
        transition.setFromActivity(run);
        transition.setToActivity(success);
        // The lists are copied into ArrayLists so the definition holds modifiable lists instead of
        // immutable List.of ones.
        flow.setActivities(new ArrayList<>(List.of(run, success)));
        flow.setTransitions(new ArrayList<>(List.of(transition)));
        return flow;
    }

    private static List<String> messages(ValidationResults results) {
        // Keeps only the error message texts, so tests can check for an exact sentence.
        return results.getErrors().stream().map(ValidationError::getMessage).collect(Collectors.toList());
    }

    @Test
    public void importListExportAndImportAgain() throws Exception {
        exposeJob("Load Orders");
        ProcessFlowConfigurationManagerImpl flows = bean(ProcessFlowConfigurationManagerImpl.class);
        flows.addDefinition(flow("Order Flow", "Load Orders"));
        // A second definition with the same name is refused.
        assertThrows(ProcessFlowConfigurationException.class, () -> flows.addDefinition(flow("Order Flow", "Load Orders")));
        // The version id returned by commit is what the MBean's export operation takes.
        String versionId = bean(VersionConfigurationManager.class).commit(flows.getDefinition("Order Flow"), "v1", "first");
        ObjectName manager = manager("ProcessFlowConfigurationManager");
        String xml = (String) jmx().invoke(manager, "exportProcessFlowByVersionId", new Object[] {versionId},
                new String[] {String.class.getName()});
        // The two-argument form as the MBean describes it.
        String[] importSignature = Arrays.stream(Arrays.stream(jmx().getMBeanInfo(manager).getOperations())
                .filter(o -> o.getName().equals("importProcessFlow") && o.getSignature().length == 2).findFirst()
                .orElseThrow().getSignature()).map(MBeanParameterInfo::getType).toArray(String[]::new);
        // A plain text replace renames the flow, and it changes every occurrence of "Order Flow"
        // in the XML.
        String copy = xml.replace("Order Flow", "Order Flow Copy");
        // With false, importing a name that already exists is refused, as the next MBeanException
        // shows; with true the same import goes through.
        jmx().invoke(manager, "importProcessFlow", new Object[] {copy, false}, importSignature);
        assertTrue(flows.listAllDescriptors().stream().anyMatch(d -> d.getName().equals("Order Flow Copy")));
        ProcessFlowVersionDefinition read = (ProcessFlowVersionDefinition) jmx().invoke(manager, "getDefinition",
                new Object[] {"Order Flow Copy"}, new String[] {String.class.getName()});
        // The round trip keeps the activities in order: the job activity first, then success.
        assertEquals(List.of("Load Orders", "success"), read.getActivities().stream()
                .map(ProcessFlowActivityDefinition::getActivityName).collect(Collectors.toList()));
        // After import, the transition's source equals the first listed activity.
        assertEquals(read.getActivities().get(0), read.getTransitions().get(0).getFromActivity());
        assertThrows(MBeanException.class, () -> jmx().invoke(manager, "importProcessFlow", new Object[] {copy, false}, importSignature));
        jmx().invoke(manager, "importProcessFlow", new Object[] {copy, true}, importSignature);

        // Exported as exposed, a flow whose activity is not available here is refused.
        String unavailable = xml.replace("Order Flow", "Orphan Flow").replace("exposed=\"false\"", "exposed=\"true\"")
                .replace("Load Orders", "No Such Job");
        MBeanException refused = assertThrows(MBeanException.class,
                () -> jmx().invoke(manager, "importProcessFlow", new Object[] {unavailable, false}, importSignature));
        // The cause's message is also passed as the assertion message, so a failure shows the
        // actual text.
        assertTrue(refused.getCause().getMessage(), refused.getCause().getMessage().contains("Activity No Such Job is not available"));
    }

    @Test
    public void checkOutUpdateCheckInAndDelete() throws Exception {
        exposeJob("Load Invoices");
        AccountConfigurationManager accounts = bean(AccountConfigurationManager.class);
        accounts.addAccount(new UserAccount("gwen", "gwenpass1"));
        accounts.addAccount(new UserAccount("hugo", "hugopass1"));
        ProcessFlowConfigurationManagerImpl flows = bean(ProcessFlowConfigurationManagerImpl.class);
        // A TestingAuthenticationToken in the security context makes the first account the current
        // user for the calls that follow.
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("gwen", "pw"));
        flows.addDefinition(flow("Invoice Flow", "Load Invoices"));
        flows.checkIn("Invoice Flow");
        // The label edited on the checked-out copy is stored by updateDefinition and shows up in
        // getDefinition.
        ProcessFlowVersionDefinition flow = flows.checkOut("Invoice Flow");
        flow.getActivities().get(0).setLabel("Run invoices");
        flows.updateDefinition(flow);
        assertEquals("Run invoices", flows.getDefinition("Invoice Flow").getActivities().get(0).getLabel());

        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("hugo", "pw"));
        // While the flow is checked out by the first user, an update by the second user is
        // refused.
        assertThrows(Exception.class, () -> flows.updateDefinition(flows.getDefinition("Invoice Flow")));
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("gwen", "pw"));
        // The flow is checked in again before deleteDefinition.
        flows.checkIn("Invoice Flow");
        flows.deleteDefinition("Invoice Flow");
        assertFalse(flows.processFlowExists("Invoice Flow"));
    }

    @Test
    public void validation() throws Exception {
        exposeJob("Load Payments");
        ProcessFlowConfigurationManagerImpl flows = bean(ProcessFlowConfigurationManagerImpl.class);
        assertTrue(flows.validateDefinition(flow("Payment Flow", "Load Payments")).isSuccess());

        ProcessFlowVersionDefinition empty = new ProcessFlowVersionDefinition();
        empty.setName("Empty Flow");
        // A flow with no activities fails validation.
        assertFalse(flows.validateDefinition(empty).isSuccess());

        ProcessFlowVersionDefinition noSuccess = flow("No Success", "Load Payments");
        // Dropping the transition and the success activity leaves only the job run, which produces
        // the missing-success message.
        noSuccess.setTransitions(new ArrayList<>());
        noSuccess.setActivities(new ArrayList<>(List.of(noSuccess.getActivities().get(0))));
        assertTrue(messages(flows.validateDefinition(noSuccess)).contains("Process flow does not contain a success activity"));

        ProcessFlowVersionDefinition dangling = flow("Dangling", "Load Payments");
        // The transition now points at a success activity that is not in the flow's list, so
        // validation fails.
        dangling.getTransitions().get(0).setToActivity(activity("Elsewhere", "success", "success"));
        assertFalse(flows.validateDefinition(dangling).isSuccess());

        // An unexposed job name gives the same message as the refused import above.
        assertTrue(messages(flows.validateDefinition(flow("Unknown Job", "No Such Job")))
                .contains("Activity No Such Job is not available"));
    }

    @Test
    public void exposeActivityTypesVersionsAndDependencies() throws Exception {
        exposeJob("Load Refunds");
        ProcessFlowConfigurationManagerImpl flows = bean(ProcessFlowConfigurationManagerImpl.class);
        // Once the job is exposed, looking it up by job name and JOB_TYPE over JMX returns an
        // activity.
        assertNotNull(jmx().invoke(manager("ProcessFlowConfigurationManager"), "getActivity",
                new Object[] {"Load Refunds", JOB_TYPE}, new String[] {String.class.getName(), String.class.getName()}));
        flows.addDefinition(flow("Refund Flow", "Load Refunds"));
        VersionConfigurationManager versions = bean(VersionConfigurationManager.class);
        // expose takes the version id that commit returns.
        assertTrue(flows.expose(versions.commit(flows.getDefinition("Refund Flow"), "Exposed", "")).isSuccess());
        assertTrue(flows.isProcessFlowExposed("Refund Flow"));
        // While exposed, the job lists exactly one connected flow, this one.
        assertEquals(List.of("Refund Flow"), flows.listConnectedProcessFlows("Load Refunds").stream()
                .map(d -> d.getName()).collect(Collectors.toList()));
        flows.unexpose("Refund Flow");
        assertFalse(flows.isProcessFlowExposed("Refund Flow"));

        // The history now holds 2 versions, "Exposed" and "Before change". Removing this one
        // leaves 1.
        String versionId = versions.commit(flows.getDefinition("Refund Flow"), "Before change", "kept");
        List<VersionHistory> history = versions.getVersionHistory("Refund Flow", EntityType.ProcessFlow);
        assertTrue(history.stream().map(VersionHistory::getVersionName).collect(Collectors.toList()).contains("Before change"));
        // Counting the mapped names counts the entries, so this checks that there are exactly 2.
        assertEquals(2, history.stream().map(VersionHistory::getVersionName).count());
        versions.removeVersion(versionId);
        assertEquals(1, versions.getVersionHistory("Refund Flow", EntityType.ProcessFlow).size());

        // Deleting the stage the job uses unpublishes the flows that run it.
        assertTrue(flows.expose(versions.commit(flows.getDefinition("Refund Flow"), "Again", "")).isSuccess());
        StageConfigurationManager stages = bean(StageConfigurationManager.class);
        // The stage is removed from the local server; unexposing the flow happens in the
        // background, so it is checked through eventually.
        stages.unregisterStage(stages.getStage("passer"), bean(RemoteServerConfigurationManager.class).getLocalServer(), true);
        assertTrue(eventually(() -> !flows.isProcessFlowExposed("Refund Flow")));
        // The stage types are registered again so later tests can expose jobs that use "passer".
        DataflowExposureTest.registerStageTypes();

        // Unexposing the job removes its activity type.
        bean(DataflowConfigurationManager.class).unexpose("Load Refunds");
        // Once the job is no longer exposed, getActivity returns null for it.
        assertNull(flows.getActivity("Load Refunds", JOB_TYPE));
    }

    @Test
    public void jobSettingsOverJmx() throws Exception {
        ObjectName jobs = manager("JobConfigurationManager");
        // The attribute is a long, so 25L is passed, and a negative value such as -2L is refused.
        jmx().setAttribute(jobs, new Attribute("MaximumMalformedRecords", 25L));
        assertEquals(25L, jmx().getAttribute(jobs, "MaximumMalformedRecords"));
        assertThrows(Exception.class, () -> jmx().setAttribute(jobs, new Attribute("MaximumMalformedRecords", -2L)));
        // MaximumPreviewRecords takes an int, unlike the long attribute above.
        jmx().setAttribute(jobs, new Attribute("MaximumPreviewRecords", 40));
        assertEquals(40, jmx().getAttribute(jobs, "MaximumPreviewRecords"));
        exposeJob("Load Shipments");
        // A job exposed through exposeJob shows up in listExposedJobs.
        assertTrue(bean(JobConfigurationManager.class).listExposedJobs().contains("Load Shipments"));
    }
}
