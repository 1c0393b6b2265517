/*
 * Pairs a ProjectManager sink with a NetworkType source and offers cancel.
 */
package stream;

public interface ProjectListAdapter {
    void cancel();

    ProjectManager sink();

    NetworkType source();
}
