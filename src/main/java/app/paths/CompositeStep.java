/*
 * Builds three jobs from a StepConfig, registers each with the JobRegistry, and subscribes itself
 * to all of them. A change in any of the jobs is then relayed to the Steps added through
 * addListener. The enabled flag and the limit are copied from the config and kept as fields.
 */
package app.paths;

import config.StepConfig;
import registry.JobRegistry;
import steps.Job;
import steps.Step;

import java.util.ArrayList;
import java.util.List;

public final class CompositeStep implements StepListener, Step {

    public final ArrayList<Step> listeners = new ArrayList();
    public final boolean enabled;
    public final int limit;
    public final Job first;
    public final Job second;
    public final Job third;

    public CompositeStep(JobRegistry self, StepConfig config) {
        super();
        this.enabled = config.enabled;
        this.limit = config.limit;
        this.first = config.first.createJob();
        this.second = config.second.createJob();
        this.third = config.third.createJob();
        Job job = this.first;
        self.addJob(job);
        job = this.second;
        self.addJob(job);
        job = this.third;
        self.addJob(job);
        // The listener list starts empty, so any change a job reports before addListener has been
        // called reaches no one.
        this.first.addListener(this);
        this.second.addListener(this);
        this.third.addListener(this);
    }

    public final void addListener(Step step) {
        listeners.add(step);
    }

    // Forwards a change of any of the three jobs to every registered listener.
    @Override
    public final void onChanged() {
        // The loop reads size on each pass, so a step added by a listener during notification is
        // also notified in the same pass.
        for (int i = 0; i < listeners.size(); i++) {
            Step listener = listeners.get(i);
            listener.onChanged();
        }
    }

    @Override
    public final void update(List before, List after) {
    }
}
