/*
 * Holds application-wide constants, namely the display name and the module class names, plus one
 * shared SitesProject that is created when the class loads and returned by getProject.
 */
package com.eg.app;

public final class AppInfo
{
    public static final String APP_NAME = "AnalyzeWeb v2.0";

    public static final String[] MODULES = 
    { 
            "project.ProjectModule",
            "configure.ConfigureModule",
            "results.ResultsModule",
            "charts.ChartsModule"
    };

    public static SitesProject getProject() {
		return project;
	}
    
    private static final  SitesProject project = new SitesProject();

}
