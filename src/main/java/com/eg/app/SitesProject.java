package com.eg.app;

import com.eg.main.Application;
import com.eg.main.Project;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The open sites project. Its file holds the SitesModel written by java.beans.XMLEncoder.
 */
public class SitesProject extends Project
{
    private SitesModel model = null;
    private File file = null;

    /**
     * Returns the open project's model, or null when no project is open.
     */
    public SitesModel getModel()
    {
        return model;
    }

    /**
     * Makes a new, unsaved project of the given name; it is saved as that file in Application.HOME.
     */
    public void create(String name, SitesModel newModel)
    {
        model = newModel;
        file = new File(Application.HOME, name);
        setFilename(name);
        setChanged(true);
        fireProjectChanged(OPENED | LOADED_LIST_CHANGED);
    }

    public void open(File projectFile) throws IOException
    {
        Object read;
        try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(projectFile)),
                                                 null, null, SitesModel.class.getClassLoader()))
        {
            read = decoder.readObject();
        }
        catch (RuntimeException e)
        {
            read = null;
        }
        if (!(read instanceof SitesModel))
            throw new IOException(projectFile.getPath());
        model = (SitesModel) read;
        file = projectFile;
        setFilename(projectFile.getName());
        setChanged(false);
        fireProjectChanged(OPENED | LOADED_LIST_CHANGED);
    }

    public void save() throws IOException
    {
        try (XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file))))
        {
            encoder.writeObject(model);
        }
        setChanged(false);
        fireProjectChanged(SAVED);
    }

    /**
     * Drops the open project, then tells the listeners; does nothing when none is open.
     */
    public void close()
    {
        if (model == null)
            return;
        model = null;
        file = null;
        setFilename(null);
        setChanged(false);
        fireProjectChanged(CLOSED | LOADED_LIST_CHANGED);
    }

    /**
     * Called after an edit of a model: an edit of the open project's model marks the project
     * changed and fires the content-changed event.
     */
    public void contentChanged(SitesModel edited)
    {
        if (edited != null && edited == model)
        {
            setChanged(true);
            fireProjectChanged(CONTENT_CHANGED);
        }
    }
}
