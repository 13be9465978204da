package com.eg.main;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The open project: its file name, its unsaved-changes flag and the listeners told of its
 * changes, in the order they registered.
 */
public class Project
{
    /** Change flags, combined in the changeType of ProjectChangeListener.projectChanged. */
    public static final int OPENED = 1;
    public static final int SAVED = 2;
    public static final int CLOSED = 4;
    public static final int LOADED_LIST_CHANGED = 8;
    public static final int RENAMED = 0x10;
    public static final int CONTENT_CHANGED = 0x20;

    private final List<ProjectChangeListener> listeners = new CopyOnWriteArrayList<ProjectChangeListener>();
    private boolean changed = false;
    private String filename = null;

    public void registerChangeListener(ProjectChangeListener listener)
    {
        listeners.add(listener);
    }

    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    public boolean isChanged()
    {
        return changed;
    }

    /**
     * Returns the project's file name, or null when no project is open.
     */
    public String getFilename()
    {
        return filename;
    }

    protected void setFilename(String filename)
    {
        this.filename = filename;
    }

    protected void fireProjectChanged(int changeType)
    {
        for (ProjectChangeListener listener : listeners)
            listener.projectChanged(this, changeType);
    }
}
