package com.eg.app.project;

import com.eg.app.AppInfo;
import com.eg.app.SitesModel;
import com.eg.app.SitesProject;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The project module's navigator: a tree of the loaded project and its sites.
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
     * Rebuilds the tree from the open project.
     */
    public void reloadTree()
    {
        SitesProject project = AppInfo.getProject();
        SitesModel model = project.getModel();
        DefaultMutableTreeNode root;
        if (model == null)
            root = new DefaultMutableTreeNode(parent.getResource().getString("Navigator.no_project"));
        else
        {
            root = new DefaultMutableTreeNode(project.getFilename());
            for (int i = 0; i < model.getNumSites(); i++)
                root.add(new DefaultMutableTreeNode((i + 1) + ": " + model.getSiteInfo(i).getUrl()));
        }
        tree.setModel(new DefaultTreeModel(root));
    }
}
