/*
 * Shows the loaded project as a JTree holding a single root node. The node is the project's file
 * name when a model is open, otherwise the no-project text from the parent module's resources.
 */
package com.eg.app.project;

import com.eg.app.AppInfo;
import com.eg.app.SitesProject;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The project module's navigator: a tree of the loaded project.
 */
public class NavigatorPanel extends JPanel
{
    private final ProjectModule parent;
    private final JTree tree = new JTree();

    public NavigatorPanel(ProjectModule parentModule)
    {
        super(new BorderLayout());
        parent = parentModule;
        add(tree, BorderLayout.CENTER);
        reloadTree();
    }

    /**
     * Rebuilds the tree from the loaded project.
     */
    public void reloadTree()
    {
        SitesProject project = AppInfo.getProject();
        DefaultMutableTreeNode root;
        if (project.getModel() == null)
            root = new DefaultMutableTreeNode(parent.getResource().getString("Navigator.no_project"));
        else
            root = new DefaultMutableTreeNode(project.getFilename());
        // A fresh DefaultTreeModel replaces the whole tree, so the tree changes only when
        // reloadTree runs again.
        tree.setModel(new DefaultTreeModel(root));
    }
}
