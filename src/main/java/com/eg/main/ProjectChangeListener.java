package com.eg.main;

/**
 * Told of every change of the project; changeType holds the Project change flags.
 */
public interface ProjectChangeListener
{
    void projectChanged(Project project, int changeType);
}
